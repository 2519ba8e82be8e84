package com.renlenix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with an alphabetical index along its right edge: touching a letter jumps to its
 * section. The sections come from the adapter, which must implement {@link SectionIndexer}.
 */
public class IndexableListView extends ListView
{
	private static final int INDEX_WIDTH_DP = 20;

	private final float m_density;
	private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean m_bIndexAlwaysVisible;
	private boolean m_bIndexing;
	private float m_horizontalMargin;

	public IndexableListView(Context context)
	{
		this(context, null);
	}

	public IndexableListView(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		m_density = context.getResources().getDisplayMetrics().density;
		m_textPaint.setColor(Color.GRAY);
		m_textPaint.setTextAlign(Paint.Align.CENTER);
		m_textPaint.setTextSize(11 * m_density);
	}

	public void setIndexAlwaysVisible(boolean alwaysVisible)
	{
		m_bIndexAlwaysVisible = alwaysVisible;
		invalidate();
	}

	/**
	 * @param marginDp gap between the index and the right edge, in dp
	 */
	public void setIndexScrollerHorizontalMargin(int marginDp)
	{
		m_horizontalMargin = marginDp * m_density;
		invalidate();
	}

	/**
	 * @return width of the index in pixels, margin included
	 */
	public float getIndexScrollerWidth()
	{
		return INDEX_WIDTH_DP * m_density + m_horizontalMargin;
	}

	private SectionIndexer getSectionIndexer()
	{
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
		{
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private Object[] getSections()
	{
		SectionIndexer indexer = getSectionIndexer();
		Object[] sections = indexer != null ? indexer.getSections() : null;
		return sections != null ? sections : new Object[0];
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		Object[] sections = getSections();
		if ((!m_bIndexAlwaysVisible && !m_bIndexing) || sections.length == 0)
		{
			return;
		}
		float sectionHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
		float x = getWidth() - m_horizontalMargin - INDEX_WIDTH_DP * m_density / 2;
		for (int i = 0; i < sections.length; i++)
		{
			float y = getPaddingTop() + sectionHeight * i + (sectionHeight - m_textPaint.ascent()) / 2;
			canvas.drawText(String.valueOf(sections[i]), x, y, m_textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean bInIndex = ev.getX() >= getWidth() - getIndexScrollerWidth();
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				if (!bInIndex || getSections().length == 0)
				{
					break;
				}
				m_bIndexing = true;
				// fall through: jump at once
			case MotionEvent.ACTION_MOVE:
				if (m_bIndexing)
				{
					scrollToSectionAt(ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (m_bIndexing)
				{
					m_bIndexing = false;
					invalidate();
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() >= getWidth() - getIndexScrollerWidth() && getSections().length > 0)
		{
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void scrollToSectionAt(float y)
	{
		Object[] sections = getSections();
		float sectionHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
		int section = (int) ((y - getPaddingTop()) / sectionHeight);
		section = Math.max(0, Math.min(sections.length - 1, section));
		setSelection(getHeaderViewsCount() + getSectionIndexer().getPositionForSection(section));
		invalidate();
	}
}
