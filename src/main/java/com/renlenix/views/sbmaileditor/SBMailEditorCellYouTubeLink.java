/*
 * Text-based editor cell for a YouTube link. All behaviour comes from SBMailEditorCellTextBase,
 * and the constructors only supply the layout resource that it inflates.
 */
package com.renlenix.views.sbmaileditor;

import android.content.Context;
import android.util.AttributeSet;

import com.renlenix.spotbroslib.R;

public class SBMailEditorCellYouTubeLink extends SBMailEditorCellTextBase {


    public SBMailEditorCellYouTubeLink(Context context) {
        this(context, null);
    }

    public SBMailEditorCellYouTubeLink(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SBMailEditorCellYouTubeLink(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, R.layout.sbmail_editor_cell_youtube_link);
    }
}
