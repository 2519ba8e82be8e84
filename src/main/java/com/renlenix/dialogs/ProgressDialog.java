package com.renlenix.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlenix.utils.UIUtils;

import java.text.NumberFormat;

/**
 * Application progress dialog: a spinner or a horizontal bar with a message, the progress
 * numbers and an optional custom progress text (set by subclasses).
 */
public class ProgressDialog extends AlertDialog
{
	private static final int STYLE_SPINNER = android.app.ProgressDialog.STYLE_SPINNER;
	private static final int STYLE_HORIZONTAL = android.app.ProgressDialog.STYLE_HORIZONTAL;

	private int m_progressStyle = STYLE_SPINNER;
	private ProgressBar m_progressBar;
	private TextView m_messageView;
	private TextView m_progressNumberView;
	private TextView m_progressPercentView;
	private TextView m_customProgressTextView;
	private CharSequence m_message;
	private String m_strCustomProgressText;
	private String m_strProgressNumberFormat = "%1d/%2d";
	private NumberFormat m_progressPercentFormat = NumberFormat.getPercentInstance();
	private boolean m_bIndeterminate;
	private boolean m_bModifyFont = true;
	private final int m_max = 100;
	private int m_progress;

	public ProgressDialog(Context context)
	{
		super(context);
	}

	public ProgressDialog(Context context, int theme)
	{
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Context context = getContext();
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(m_progressStyle == STYLE_HORIZONTAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		m_progressBar = m_progressStyle == STYLE_HORIZONTAL
				? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
				: new ProgressBar(context);
		m_messageView = new TextView(context);
		m_messageView.setPadding(padding, 0, padding, 0);
		if (m_progressStyle == STYLE_HORIZONTAL)
		{
			layout.addView(m_messageView);
			layout.addView(m_progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			LinearLayout numbers = new LinearLayout(context);
			m_progressPercentView = new TextView(context);
			m_progressNumberView = new TextView(context);
			m_progressNumberView.setGravity(Gravity.END);
			numbers.addView(m_progressPercentView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			numbers.addView(m_progressNumberView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			layout.addView(numbers);
			m_customProgressTextView = new TextView(context);
			layout.addView(m_customProgressTextView);
		}
		else
		{
			layout.addView(m_progressBar);
			layout.addView(m_messageView);
		}
		m_progressBar.setMax(m_max);
		m_progressBar.setIndeterminate(m_bIndeterminate || m_progressStyle == STYLE_SPINNER);
		if (m_bModifyFont)
		{
			UIUtils.modifyFont(layout);
		}
		setView(layout);
		super.onCreate(savedInstanceState);
		refreshViews();
	}

	/**
	 * Shows the current message, progress and texts in the views once they exist
	 */
	private void refreshViews()
	{
		if (m_progressBar == null)
		{
			return;
		}
		m_messageView.setText(m_message);
		m_messageView.setVisibility(m_message == null || m_message.length() == 0 ? View.GONE : View.VISIBLE);
		m_progressBar.setProgress(m_progress);
		if (m_progressStyle != STYLE_HORIZONTAL)
		{
			return;
		}
		boolean bNumbers = !m_bIndeterminate;
		m_progressNumberView.setText(bNumbers && m_strProgressNumberFormat != null ? String.format(m_strProgressNumberFormat, m_progress, m_max) : null);
		m_progressPercentView.setText(bNumbers && m_progressPercentFormat != null ? m_progressPercentFormat.format((double) m_progress / m_max) : null);
		m_customProgressTextView.setText(m_strCustomProgressText);
		m_customProgressTextView.setVisibility(m_strCustomProgressText == null ? View.GONE : View.VISIBLE);
	}

	public void setProgressStyle(int style)
	{
		m_progressStyle = style;
	}

	@Override
	public void setMessage(CharSequence message)
	{
		m_message = message;
		refreshViews();
	}

	public void setIndeterminate(boolean indeterminate)
	{
		m_bIndeterminate = indeterminate;
		if (m_progressBar != null)
		{
			m_progressBar.setIndeterminate(indeterminate || m_progressStyle == STYLE_SPINNER);
		}
		refreshViews();
	}

	public void setProgress(int value)
	{
		m_progress = value;
		refreshViews();
	}

	/**
	 * @param format format of the "progress/max" text taking the two ints, null hides it
	 */
	public void setProgressNumberFormat(String format)
	{
		m_strProgressNumberFormat = format;
		refreshViews();
	}

	/**
	 * @param format format of the percentage text, null hides it
	 */
	public void setProgressPercentFormat(NumberFormat format)
	{
		m_progressPercentFormat = format;
		refreshViews();
	}

	/**
	 * @param text text shown under the bar describing the progress, null hides it
	 */
	public void setCustomProgressText(String text)
	{
		m_strCustomProgressText = text;
		refreshViews();
	}

	/**
	 * @param modifyFont whether the application font is applied to the dialog texts
	 */
	public void setModifyFont(boolean modifyFont)
	{
		m_bModifyFont = modifyFont;
	}
}
