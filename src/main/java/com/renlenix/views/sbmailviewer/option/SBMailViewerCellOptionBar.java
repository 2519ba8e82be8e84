/*
 * Holds a play option and an add-to-cloud option, chooses which of each option's icon, text and
 * left text are visible from a bit mask, and reports clicks as an Option value. The constructor
 * inflates both options, registers the bar as their click listener, then applies the styled flags,
 * optional drawables and one shared text color. Clicks are dispatched in onClick by view id to a
 * single IOnCellOptionClickListener and are dropped while none is set.
 */
package com.renlenix.views.sbmailviewer.option;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renlenix.spotbroslib.R;

public class SBMailViewerCellOptionBar extends LinearLayout implements View.OnClickListener {
    
    /*
     * Token flags for options
     */
    public static final int PLAY_TEXT = 0x01;
    public static final int PLAY_LEFT_TEXT = 0x02;
    public static final int PLAY_ICON = 0x04;
    /**
     * Combined masks: PLAY = PLAY_TEXT | PLAY_ICON (0x01 | 0x04) and PLAY_LEFT = PLAY_LEFT_TEXT |
     * PLAY_ICON (0x02 | 0x04); the add-to-cloud pairs are built the same way, 0x08 | 0x20 and 0x10
     * | 0x20.
     */
    public static final int PLAY = 0x05;
    public static final int PLAY_LEFT = 0x06;
    public static final int ADD_TO_CLOUD_TEXT = 0x08;
    public static final int ADD_TO_CLOUD_ICON = 0x20;
    public static final int ADD_TO_CLOUD_LEFT_TEXT = 0x10;
    public static final int ADD_TO_CLOUD = 0x28;
    public static final int ADD_TO_CLOUD_LEFT = 0x30;
        
    public static enum Option {
        OPTION_PLAY,
        OPTION_ADD_TO_CLOUD
    }
    
    public static interface IOnCellOptionClickListener {
        public void onCellOptionClick(Option option);
    }
    private IOnCellOptionClickListener m_onCellOptionClickListener;
    
    private SBMailViewerCellOption m_addToCloudOption;
    private SBMailViewerCellOption m_playOption;
    
    public SBMailViewerCellOptionBar(Context context) {
        this(context, null);
    }
    
    public SBMailViewerCellOptionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SBMailViewerCellOptionBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs);
        inflate(context, R.layout.sbmail_viewer_cell_option_bar, this);
        
        m_playOption = (SBMailViewerCellOption) findViewById(R.id.playOption);
        m_playOption.setOnClickListener(this);
        
        m_addToCloudOption = (SBMailViewerCellOption) findViewById(R.id.addToCloudOption);
        m_addToCloudOption.setOnClickListener(this);
        
        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SBMailViewerCellOptionBar, defStyle, 0);
        // index 0: option flags
        final int tokenOptions = ta.getInt(0, 0);
        setOptions(tokenOptions);
        
        // index 1: play option drawable
        Drawable d = ta.getDrawable(1);
        // Only a non-null drawable is applied, and setImageDrawable then makes the icon visible
        // even if the flags above hid it.
        if (d != null) {
            setPlayOptionDrawable(d);
        }
        
        // index 2: add to cloud option drawable
        d = ta.getDrawable(2);
        if (d != null) {
            setAddToCloudOptionDrawable(d);
        }
        
        // index 3: text color
        int color = ta.getColor(3, android.graphics.Color.BLACK);
        // One color, black by default, is applied to all four text views, whether shown or hidden.
        m_playOption.getTextView().setTextColor(color);
        m_playOption.getTextViewLeft().setTextColor(color);
        m_addToCloudOption.getTextView().setTextColor(color);
        m_addToCloudOption.getTextViewLeft().setTextColor(color);
        
        ta.recycle();
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The options are told apart by view id, so the layout ids must stay playOption and
        // addToCloudOption; clicks from any other view are ignored.
        if (id == R.id.playOption) {
            if (m_onCellOptionClickListener != null) m_onCellOptionClickListener.onCellOptionClick(Option.OPTION_PLAY);
        } else if (id == R.id.addToCloudOption) {
            if (m_onCellOptionClickListener != null) m_onCellOptionClickListener.onCellOptionClick(Option.OPTION_ADD_TO_CLOUD);
        }
        
    }
    
    public SBMailViewerCellOptionBar setOptions(int tokenOptions) {
        // Each bit is tested on its own; e.g. PLAY | ADD_TO_CLOUD_LEFT = 0x35 shows the play text
        // and icon and hides the play left text, then shows the add-to-cloud icon and left text
        // while hiding its main text.
        m_playOption.setDisplayText((tokenOptions & PLAY_TEXT) != 0);
        m_playOption.setDisplayIcon((tokenOptions & PLAY_ICON) != 0);
        m_playOption.setDisplayTextLeft((tokenOptions & PLAY_LEFT_TEXT) != 0);

        m_addToCloudOption.setDisplayText((tokenOptions & ADD_TO_CLOUD_TEXT) != 0);
        m_addToCloudOption.setDisplayIcon((tokenOptions & ADD_TO_CLOUD_ICON) != 0);
        m_addToCloudOption.setDisplayTextLeft((tokenOptions & ADD_TO_CLOUD_LEFT_TEXT) != 0);

        return this;
    }
    
    public SBMailViewerCellOptionBar setPlayOptionDrawable(Drawable d) {
        m_playOption.setImageDrawable(d);
        return this;
    }

    public SBMailViewerCellOptionBar setAddToCloudOptionDrawable(Drawable d) {
        m_addToCloudOption.setImageDrawable(d);
        return this;
    }
    
    public SBMailViewerCellOptionBar setOnCellOptionClickListener(IOnCellOptionClickListener l) {
        m_onCellOptionClickListener = l;
        return this;
    }
}
