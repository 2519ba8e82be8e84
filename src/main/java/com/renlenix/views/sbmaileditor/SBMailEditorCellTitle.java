/*
 * A text cell that relies on the shared text base for all behaviour, supplying only the title
 * layout with its textView child.
 */
package com.renlenix.views.sbmaileditor;

import android.content.Context;
import android.util.AttributeSet;

import com.renlenix.spotbroslib.R;

public class SBMailEditorCellTitle extends SBMailEditorCellTextBase
{

	public SBMailEditorCellTitle(Context context)
	{
		this(context, null);
	}

	public SBMailEditorCellTitle(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SBMailEditorCellTitle(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle, R.layout.sbmail_editor_cell_title);
	}

}
