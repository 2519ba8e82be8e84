package com.renlenix.views.sbmailviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;

/**
 * Sb mail viewer cell title.
 * 
 */
public class SBMailViewerCellTitle extends FrameLayout {

    /**
     * Holds the CharSequence last passed to setText. getText returns this field, not the
     * TextView's content.
     */
    private CharSequence m_text;
    private TextView m_textView;

    /**
     * Instantiates a new SB mail viewer cell title.
     * 
     * @param context
     *            the context
     */
    public SBMailViewerCellTitle(Context context) {
	this(context, null);
    }

    /**
     * Instantiates a new SB mail viewer cell title.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public SBMailViewerCellTitle(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    /**
     * Instantiates a new SB mail viewer cell title.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public SBMailViewerCellTitle(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);

	LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// Passing true attaches the inflated layout as children of this cell. The lookup below depends
	// on that, so it must run first.
	inflater.inflate(R.layout.sbmail_viewer_cell_title, this, true);

	m_textView = (TextView) findViewById(R.id.titleTextView);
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
     * Gets the title text size.
     * 
     * @return the text size of the title TextView
     */
    public float getTitleTextSize() {
	// Pixel size, as TextView.getTextSize reports it.
	return m_textView.getTextSize();
    }
}
