package com.renlenix.views.sbmailviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;

/**
 * Sb mail viewer cell paragraph.
 * 
 */
public class SBMailViewerCellParagraph extends FrameLayout {
    /**
     * Holds the CharSequence last passed to setText. getText returns this field, not the
     * TextView's content.
     */
    private CharSequence m_text;
    private TextView m_textView;

    /**
     * Instantiates a new SB mail viewer cell paragraph.
     * 
     * @param context
     *            the context
     */
    public SBMailViewerCellParagraph(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new SB mail viewer cell paragraph.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public SBMailViewerCellParagraph(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new SB mail viewer cell paragraph.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public SBMailViewerCellParagraph(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);

	LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// Passing true attaches the inflated layout as children of this cell. The lookup below depends
	// on that, so it must run first.
	inflater.inflate(R.layout.sbmail_viewer_cell_paragraph, this, true);

	m_textView = (TextView) findViewById(R.id.paragraphTextView);
    }

    /**
     * Sets the text.
     * 
     * @param text
     *            the new text
     */
    public void setText(CharSequence text) {
	m_text = text;
	// The SPANNABLE buffer lets spans be attached to the displayed text after it is set.
	m_textView.setText(text, TextView.BufferType.SPANNABLE);
    }

    /**
     * Gets the text.
     * 
     * @return the text
     */
    public CharSequence getText() {
	return m_text;
    }

    /**
     * Gets the paragraph text size.
     * 
     * @return the text size of the paragraph TextView
     */
    public float getParagraphTextSize() {
	// Pixel size, as TextView.getTextSize reports it.
	return m_textView.getTextSize();
    }
}
