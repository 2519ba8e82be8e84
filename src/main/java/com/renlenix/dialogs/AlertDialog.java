package com.renlenix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Application alert dialog: the framework dialog plus a builder that creates this type,
 * showing lists (items, adapter, single choice) in its own list view.
 */
public class AlertDialog extends android.app.AlertDialog
{
	/**
	 * List view set by the builder (items, adapter or single choice), null otherwise
	 */
	private ListView m_listView;

	public AlertDialog(Context context)
	{
		super(context);
	}

	public AlertDialog(Context context, int theme)
	{
		super(context, theme);
	}

	/**
	 * Sets the message with its links (Linkify mask) clickable
	 */
	public void setMessage(CharSequence message, int linkifyMask)
	{
		SpannableString text = new SpannableString(message);
		Linkify.addLinks(text, linkifyMask);
		setMessage(text);
		TextView messageView = (TextView) findViewById(android.R.id.message);
		if (messageView != null)
		{
			messageView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	@Override
	public ListView getListView()
	{
		return m_listView != null ? m_listView : super.getListView();
	}

	/**
	 * Builder of {@link AlertDialog}, same use as the framework's one
	 */
	public static class Builder
	{
		private final Context m_context;
		private CharSequence m_title;
		private CharSequence m_message;
		private int m_iconId;
		private View m_view;
		private CharSequence[] m_buttonTexts = new CharSequence[3];
		private DialogInterface.OnClickListener[] m_buttonListeners = new DialogInterface.OnClickListener[3];
		private boolean m_bCancelable = true;
		private DialogInterface.OnCancelListener m_onCancelListener;
		private ListAdapter m_adapter;
		private DialogInterface.OnClickListener m_itemsListener;
		private int m_checkedItem = -1;
		private boolean m_bSingleChoice;

		public Builder(Context context)
		{
			m_context = context;
		}

		public Builder setTitle(CharSequence title)
		{
			m_title = title;
			return this;
		}

		public Builder setTitle(int titleId)
		{
			return setTitle(m_context.getText(titleId));
		}

		public Builder setIcon(int iconId)
		{
			m_iconId = iconId;
			return this;
		}

		public Builder setMessage(CharSequence message)
		{
			m_message = message;
			return this;
		}

		public Builder setMessage(int messageId)
		{
			return setMessage(m_context.getText(messageId));
		}

		public Builder setView(View view)
		{
			m_view = view;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			return setButton(0, text, listener);
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener)
		{
			return setButton(0, m_context.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			return setButton(1, text, listener);
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener)
		{
			return setButton(1, m_context.getText(textId), listener);
		}

		public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			return setButton(2, text, listener);
		}

		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener)
		{
			return setButton(2, m_context.getText(textId), listener);
		}

		private Builder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener)
		{
			m_buttonTexts[index] = text;
			m_buttonListeners[index] = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable)
		{
			m_bCancelable = cancelable;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener)
		{
			m_onCancelListener = listener;
			return this;
		}

		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener)
		{
			return setAdapter(new ArrayAdapter<CharSequence>(m_context, android.R.layout.simple_list_item_1, items), listener);
		}

		public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener)
		{
			m_adapter = adapter;
			m_itemsListener = listener;
			return this;
		}

		/**
		 * Single choice list over a cursor, showing the column labelColumn
		 */
		public Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener listener)
		{
			m_adapter = new SimpleCursorAdapter(m_context, android.R.layout.simple_list_item_single_choice, cursor,
					new String[] { labelColumn }, new int[] { android.R.id.text1 }, 0);
			m_itemsListener = listener;
			m_checkedItem = checkedItem;
			m_bSingleChoice = true;
			return this;
		}

		public AlertDialog create()
		{
			final AlertDialog dialog = new AlertDialog(m_context);
			if (m_title != null)
			{
				dialog.setTitle(m_title);
			}
			if (m_iconId != 0)
			{
				dialog.setIcon(m_iconId);
			}
			if (m_message != null)
			{
				dialog.setMessage(m_message);
			}
			final int[] buttons = { BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL };
			for (int i = 0; i < buttons.length; i++)
			{
				if (m_buttonTexts[i] != null)
				{
					dialog.setButton(buttons[i], m_buttonTexts[i], m_buttonListeners[i]);
				}
			}
			if (m_adapter != null)
			{
				ListView listView = new ListView(m_context);
				listView.setAdapter(m_adapter);
				if (m_bSingleChoice)
				{
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					if (m_checkedItem >= 0)
					{
						listView.setItemChecked(m_checkedItem, true);
					}
				}
				final DialogInterface.OnClickListener itemsListener = m_itemsListener;
				final boolean bSingleChoice = m_bSingleChoice;
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						if (itemsListener != null)
						{
							itemsListener.onClick(dialog, position);
						}
						// A plain list closes on click; a single choice list waits for a button
						if (!bSingleChoice)
						{
							dialog.dismiss();
						}
					}
				});
				dialog.m_listView = listView;
				dialog.setView(listView);
			}
			else if (m_view != null)
			{
				dialog.setView(m_view);
			}
			dialog.setCancelable(m_bCancelable);
			dialog.setOnCancelListener(m_onCancelListener);
			return dialog;
		}

		public AlertDialog show()
		{
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
