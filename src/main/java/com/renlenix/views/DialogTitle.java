package com.renlenix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title text of a dialog (single line, ellipsized at the end)
 */
public class DialogTitle extends TextView
{
	public DialogTitle(Context context)
	{
		this(context, null);
	}

	public DialogTitle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(android.text.TextUtils.TruncateAt.END);
	}
}
