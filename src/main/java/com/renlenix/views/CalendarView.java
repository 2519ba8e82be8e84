package com.renlenix.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Calendar view whose date change listener receives this view type
 */
public class CalendarView extends android.widget.CalendarView
{
	/**
	 * Receives the day picked by the user (month is 0-based)
	 */
	public interface OnDateChangeListener
	{
		void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth);
	}

	public CalendarView(Context context)
	{
		super(context);
	}

	public CalendarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnDateChangeListener(final OnDateChangeListener listener)
	{
		super.setOnDateChangeListener(listener == null ? null : new android.widget.CalendarView.OnDateChangeListener()
		{
			@Override
			public void onSelectedDayChange(android.widget.CalendarView view, int year, int month, int dayOfMonth)
			{
				listener.onSelectedDayChange(CalendarView.this, year, month, dayOfMonth);
			}
		});
	}
}
