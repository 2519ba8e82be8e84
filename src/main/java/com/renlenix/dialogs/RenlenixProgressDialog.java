package com.renlenix.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;

/**
 * Renlenix progress dialog with Renlenix style using a custom layout.
 */
public class RenlenixProgressDialog extends ProgressDialog
{
	private LayoutInflater m_inflater;
	private View m_customView;
	private ImageView m_iconView;
	private TextView m_textView;
	private ViewGroup m_customViewHolder;
	
	private Context m_context;
	
	/**
	 * @param context application's context
	 */ 
	public RenlenixProgressDialog(Context context)
	{
		super(context);
		initObject(context);
	}

	/**
	 * @param context application's context
	 * @param theme the theme to apply to this dialog
	 */
	public RenlenixProgressDialog(Context context, int theme)
	{
		super(context, theme);
		initObject(context);
	}

	/**
	 * The custom view is inflated here, not in onCreate, so setIcon and setTitle work from
	 * subclass constructors before the dialog is created.
	 */
	private void initObject(Context context)
	{
		m_context = context;
		m_inflater = LayoutInflater.from(context);
		m_customView = m_inflater.inflate(R.layout.custom_progress_dialog, null);
		m_iconView = (ImageView) m_customView.findViewById(R.id.icon);
		m_iconView.setImageResource(R.drawable.icon);
		m_textView = (TextView) m_customView.findViewById(R.id.text);
		
		// The built-in number and percent formats are cleared; the description text comes from
		// onUpdateProgressDescription through setCustomProgressText.
		setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
		setCancelable(true);
		setModifyFont(false);
		setProgressNumberFormat(null);
		setProgressPercentFormat(null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The base onCreate must run first so that the android.R.id.custom container exists.
		super.onCreate(savedInstanceState);
		
		// add custom view to the content holder
		m_customViewHolder = (FrameLayout) findViewById(android.R.id.custom);
		m_customViewHolder.addView(m_customView);
	}
	
	@Override
	public void setIcon(Drawable icon)
	{
		m_iconView.setImageDrawable(icon);
	}

	@Override
	public void setIcon(int resId)
	{
		m_iconView.setImageResource(resId);
	}

	@Override
	public void setTitle(CharSequence title)
	{
		m_textView.setText(title);
		// A null or empty title hides the text instead of leaving a blank line.
		m_textView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setTitle(int titleId)
	{
		CharSequence titleText = m_context.getString(titleId);
		setTitle(titleText);
	}
	
	/**
	 * Override this method to update the progress description accordingly
	 * @param progress integer percentage ranging from 0 to 100
	 */
	public String onUpdateProgressDescription(int progress)
	{
		// By default there is no description, and null is passed on to setCustomProgressText.
		return null;
	}

	/**
	 * During the call to this method the current progress description will be updated through the call to {@link #onUpdateProgressDescription(int)}
	 */
	@Override
	public void setProgress(int value)
	{
		// The base progress is updated first, then the description is recomputed for the same
		// value.
		super.setProgress(value);
		setCustomProgressText(onUpdateProgressDescription(value));
	}
}
