package com.renlenix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row with its text (android:text) on the left and the check box on the right; a click on the
 * row toggles the box unless auto toggle is off.
 */
public class InvertedCheckBox extends LinearLayout implements View.OnClickListener
{
	/**
	 * Receives the clicks on the row with the box state after the click
	 */
	public interface IOnClickListener
	{
		void onClick(InvertedCheckBox view, boolean isChecked);
	}

	protected TextView m_textView;
	protected CheckBox m_checkBox;
	private boolean m_bAutoToggle = true;
	private IOnClickListener m_clickListener;

	public InvertedCheckBox(Context context)
	{
		this(context, null);
	}

	public InvertedCheckBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		m_textView = new TextView(context);
		m_checkBox = new CheckBox(context);
		// the row takes the clicks, the box only shows the state
		m_checkBox.setClickable(false);
		m_checkBox.setFocusable(false);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		m_textView.setText(a.getText(0));
		a.recycle();
		addView(m_textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(m_checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		super.setOnClickListener(this);
	}

	public void setAutoToggle(boolean autoToggle)
	{
		m_bAutoToggle = autoToggle;
	}

	public boolean isChecked()
	{
		return m_checkBox.isChecked();
	}

	public void setChecked(boolean checked)
	{
		m_checkBox.setChecked(checked);
	}

	public void toggle()
	{
		m_checkBox.toggle();
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
	{
		m_checkBox.setOnCheckedChangeListener(listener);
	}

	public void setOnClickListener(IOnClickListener listener)
	{
		m_clickListener = listener;
	}

	@Override
	public void onClick(View v)
	{
		if (m_bAutoToggle)
		{
			toggle();
		}
		if (m_clickListener != null)
		{
			m_clickListener.onClick(this, isChecked());
		}
	}
}
