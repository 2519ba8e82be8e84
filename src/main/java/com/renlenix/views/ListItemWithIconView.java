package com.renlenix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * List row with an icon (android:src) and a title (android:text)
 */
public class ListItemWithIconView extends LinearLayout
{
	private final TextView m_titleView;

	public ListItemWithIconView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		ImageView iconView = new ImageView(context);
		m_titleView = new TextView(context);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		m_titleView.setPadding(padding, padding, padding, padding);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.src, android.R.attr.text });
		iconView.setImageDrawable(a.getDrawable(0));
		m_titleView.setText(a.getText(1));
		a.recycle();
		addView(iconView);
		addView(m_titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setTitle(String title)
	{
		m_titleView.setText(title);
	}
}
