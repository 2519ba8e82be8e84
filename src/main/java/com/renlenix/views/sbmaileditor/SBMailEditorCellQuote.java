/*
 * A text cell built entirely by the shared text base from the quote layout, whose textView child
 * the base looks up.
 */
package com.renlenix.views.sbmaileditor;

import android.content.Context;
import android.util.AttributeSet;

import com.renlenix.spotbroslib.R;

public class SBMailEditorCellQuote extends SBMailEditorCellTextBase
{

	public SBMailEditorCellQuote(Context context)
	{
		this(context, null);
	}

	public SBMailEditorCellQuote(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SBMailEditorCellQuote(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle,  R.layout.sbmail_editor_cell_quote);
	}
}
