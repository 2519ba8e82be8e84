package com.renlenix.layout;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.renlenix.database.UriContracts;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.emojis.EmojiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Emoji picker: a grid of every emoji the application draws, the most used ones first. A click
 * reports the emoji's text to the listener and counts the use.
 */
public class EmojiLayout extends FrameLayout
{
	public interface EmojiClickListener
	{
		public void emojiSelected(String emojiUnicode);
	}

	private static final Uri USAGE_URI = UriContracts.EmojiUsageContract.CONTENT_URI;

	private EmojiClickListener m_listener;
	private final List<String> m_emojis;
	private final Map<String, Integer> m_drawables = EmojiManager.getEmojisDrawableMap();

	public EmojiLayout(Context context)
	{
		super(context);
		m_emojis = getEmojisByUsage(context.getContentResolver());

		final int cellSize = (int) UIUtils.convertDpToPixel(40, context);
		GridView gridView = new GridView(context);
		gridView.setColumnWidth(cellSize);
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		gridView.setAdapter(new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return m_emojis.size();
			}

			@Override
			public Object getItem(int position)
			{
				return m_emojis.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
				imageView.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setImageResource(m_drawables.get(m_emojis.get(position)));
				return imageView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String emoji = m_emojis.get(position);
				countUse(getContext().getContentResolver(), emoji);
				if (m_listener != null)
				{
					m_listener.emojiSelected(emoji);
				}
			}
		});
		addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setEmojiClickListener(EmojiClickListener listener)
	{
		m_listener = listener;
	}

	/**
	 * @return the emojis, the used ones first (most used first), then the others in code order
	 */
	private List<String> getEmojisByUsage(ContentResolver resolver)
	{
		List<String> others = new ArrayList<String>(m_drawables.keySet());
		Collections.sort(others);
		List<String> result = new ArrayList<String>();
		Cursor cursor = resolver.query(USAGE_URI, new String[] { "EmojiCode" }, null, null, "TimesUsed DESC");
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				String emoji = cursor.getString(0);
				if (others.remove(emoji))
				{
					result.add(emoji);
				}
			}
			cursor.close();
		}
		result.addAll(others);
		return result;
	}

	/**
	 * Adds one use of the emoji to the usage table (off the UI thread)
	 */
	private static void countUse(final ContentResolver resolver, final String emoji)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Cursor cursor = resolver.query(USAGE_URI, new String[] { "_id" }, "EmojiCode = ?", new String[] { emoji }, null);
				boolean bExists = cursor != null && cursor.getCount() > 0;
				if (cursor != null)
				{
					cursor.close();
				}
				if (bExists)
				{
					resolver.update(Uri.withAppendedPath(Uri.withAppendedPath(USAGE_URI, "increase"), emoji), new ContentValues(), null, null);
				}
				else
				{
					ContentValues values = new ContentValues();
					values.put("EmojiCode", emoji);
					values.put("TimesUsed", 1);
					resolver.insert(USAGE_URI, values);
				}
			}
		}).start();
	}
}
