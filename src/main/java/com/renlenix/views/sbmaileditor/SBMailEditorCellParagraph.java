/*
 * A text cell that differs from the shared text base only in the paragraph layout it inflates,
 * which must contain a view with id textView.
 */
package com.renlenix.views.sbmaileditor;

import android.content.Context;
import android.util.AttributeSet;

import com.renlenix.spotbroslib.R;

public class SBMailEditorCellParagraph extends SBMailEditorCellTextBase
{

	public SBMailEditorCellParagraph(Context context)
	{
		this(context, null);
	}

	public SBMailEditorCellParagraph(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SBMailEditorCellParagraph(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle,  R.layout.sbmail_editor_cell_paragraph);
	}
}
