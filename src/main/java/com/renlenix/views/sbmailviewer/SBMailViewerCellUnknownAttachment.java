package com.renlenix.views.sbmailviewer;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Cell of an attachment type the viewer does not show: it holds nothing and takes no room
 */
public class SBMailViewerCellUnknownAttachment extends LinearLayout
{
	public SBMailViewerCellUnknownAttachment(Context context)
	{
		super(context);
	}
}
