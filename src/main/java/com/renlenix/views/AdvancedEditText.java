package com.renlenix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText whose key events can be seen before the input method gets them (e.g. BACK while the
 * keyboard or the emoji panel is up)
 */
public class AdvancedEditText extends EditText
{
	private OnKeyListener m_preImeKeyListener;

	public AdvancedEditText(Context context)
	{
		super(context);
	}

	public AdvancedEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AdvancedEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * @param listener gets the key events before the input method, null removes it
	 */
	public void setPreImeKeyListener(OnKeyListener listener)
	{
		m_preImeKeyListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		if (m_preImeKeyListener != null && m_preImeKeyListener.onKey(this, keyCode, event))
		{
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
