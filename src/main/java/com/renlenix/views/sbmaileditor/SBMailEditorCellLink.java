/*
 * A text cell that adds nothing to the shared text base but its link layout, which must hold a
 * view with id textView for the base to find.
 */
package com.renlenix.views.sbmaileditor;

import android.content.Context;
import android.util.AttributeSet;

import com.renlenix.spotbroslib.R;

public class SBMailEditorCellLink extends SBMailEditorCellTextBase
{

	public SBMailEditorCellLink(Context context)
	{
		this(context, null);
	}

	public SBMailEditorCellLink(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SBMailEditorCellLink(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle,  R.layout.sbmail_editor_cell_link);
	}
}
