package com.renlenix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that leaves horizontal drags to its children (e.g. a horizontal list inside it)
 */
public class CustomScrollView extends ScrollView
{
	private float m_downX;
	private float m_downY;

	public CustomScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				m_downX = ev.getX();
				m_downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - m_downX) > Math.abs(ev.getY() - m_downY))
				{
					return false;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
