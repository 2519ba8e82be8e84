/*
 * ViewPager whose paging by touch can be switched off with enableSwipe. While swipe is off, both
 * touch hooks return false, so the pager neither intercepts nor consumes gestures and its children
 * still get them.
 */
package com.renlenix.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AdvancedViewPager extends ViewPager 
{
	private boolean m_bSwipeEnabled = true;
	
	public AdvancedViewPager(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	public AdvancedViewPager(Context context)
	{
		this(context,null);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if(m_bSwipeEnabled)
		{
			return (super.onInterceptTouchEvent(ev));
		}
		
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(m_bSwipeEnabled)
		{
			return super.onTouchEvent(ev);
		}
		
		return false;
	}
	
	public void enableSwipe(boolean bEnable)
	{
		m_bSwipeEnabled = bEnable;
	}
}
