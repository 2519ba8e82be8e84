/*
 * Builds one option button from an icon and two text views, a main one and a left one, filled from
 * XML attributes or from chained setters. The constructor inflates the layout and passes the
 * styled icon and text through setImageDrawable and setText, so an absent attribute hides the
 * matching view. The setDisplay methods then only toggle visibility, letting a container choose
 * which of the three parts appear.
 */
package com.renlenix.views.sbmailviewer.option;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;

/**
 * SBMailViewerCellOption represents the item option button which is composed by an icon and a text.
 * Usually you have two instances of SBMailViewerCellOption in SBMailViewerCellOptionBar.
 */
public class SBMailViewerCellOption extends LinearLayout {
    
    private TextView m_textView;
    private TextView m_textView_left;
    private ImageView m_imageView;
    
    public SBMailViewerCellOption(Context context) {
        this(context, null);
    }
    
    public SBMailViewerCellOption(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SBMailViewerCellOption(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs);
        inflate(context, R.layout.sbmail_viewer_cell_option, this);
        
        m_imageView = (ImageView) findViewById(R.id.image);
        m_textView = (TextView) findViewById(R.id.text);
        m_textView_left = (TextView) findViewById(R.id.text_left);
        
        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SBMailViewerCellOption, defStyle, 0);
        // index 0: icon drawable
        final Drawable d = ta.getDrawable(0);
        setImageDrawable(d);
        // index 1: text
        final CharSequence text = ta.getText(1);
        setText(text);
        // Returns the shared TypedArray for reuse; it must not be read after this call, so both
        // values are taken first.
        ta.recycle();
    }
    
    public SBMailViewerCellOption setImageDrawable(Drawable d) {
        m_imageView.setImageDrawable(d);
        // A null drawable hides the icon with GONE, freeing its space; any non-null drawable makes
        // it visible.
        boolean visible = d != null;
        m_imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
    
    public SBMailViewerCellOption setText(CharSequence text) {
        // The same text goes to both views and both are shown when non-empty, so a caller wanting
        // only one must hide the other afterwards with setDisplayText or setDisplayTextLeft.
        m_textView.setText(text);
        boolean visible = !TextUtils.isEmpty(text);
        m_textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        
        m_textView_left.setText(text);
        visible = !TextUtils.isEmpty(text);
        m_textView_left.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
    
    public SBMailViewerCellOption setDisplayIcon(boolean display) {
        // Only visibility changes; the drawable is not checked, and a later setImageDrawable
        // overrides this choice.
        m_imageView.setVisibility(display ? View.VISIBLE : View.GONE);
        return this;
    }

    public SBMailViewerCellOption setDisplayText(boolean display) {
        m_textView.setVisibility(display ? View.VISIBLE : View.GONE);
        return this;
    }

    /*
     * Shows or hides the left text.
     */
    public SBMailViewerCellOption setDisplayTextLeft(boolean display) {
        m_textView_left.setVisibility(display ? View.VISIBLE : View.GONE);
        return this;
    }
    
    public TextView getTextView() {
        return m_textView;
    }

    public TextView getTextViewLeft() {
        return  m_textView_left;
    }
}
