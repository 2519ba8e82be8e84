/*
 * Hosts one child view inside an inflated frame and shows or hides separator pieces above and
 * below it from a bit mask. The constructor inflates the frame, gives the bottom pattern view its
 * background, then calls setDecorators(DEC_NONE), so a fresh wrapper shows no top triangle, no top
 * decorator and no bottom separator piece. Callers hand in content with setWrappedView and pick
 * decorations with setDecorators, which stores the mask and passes it to the top and bottom
 * visibility helpers.
 */
package com.renlenix.views.sbmailviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renlenix.spotbroslib.R;
import com.renlenix.utils.UIUtils;

/**
 * Wraps a mail viewer cell view and draws optional top and bottom separators around it.
 */
public class SBMailViewerCellWrapper extends LinearLayout {
    
    private View m_wrappedView;
    /**
     * Last mask given to setDecorators; it is only stored and returned here, since the views are
     * updated straight from the argument.
     */
    private int m_decoratorFlags;
    
    /**
     * Bit flags for setDecorators that may be OR-ed together; for example DEC_TOP_SEPARATOR |
     * DEC_BOTTOM_SEPARATOR = 0x06 turns on both separators.
     */
    public static final int DEC_NONE = 0x00;
    public static final int DEC_TOP_SEPARATOR = 0x02;
    public static final int DEC_BOTTOM_SEPARATOR = 0x04;
    public static final int DEC_TOP_SEPARATOR_SMALL = 0x08;
    public static final int DEC_TOP_SEPARATOR_BOTTOM_SHADOW = 0x10;
    
    public SBMailViewerCellWrapper(Context context) {
        this(context, null);
    }
    
    public SBMailViewerCellWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SBMailViewerCellWrapper(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching so the next line can add it with full width and wrap-content
        // height.
        View view = inflater.inflate(R.layout.sbmail_viewer_cell_wrapper, this, false);
        this.addView(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        
        // Set pattern background and inverted arrows
        View bottomDecoratorPatternImageView = findViewById(R.id.bottomDecoratorPatternImageView);
        bottomDecoratorPatternImageView.setBackgroundDrawable(UIUtils.decodeAndRepeatHorizontally(context, R.drawable.sb_pattern_inverted_triangle));
        
        setDecorators(DEC_NONE);
    }
    
    public void setWrappedView(View v) {
        m_wrappedView = v;
        ViewGroup contentView = (ViewGroup) this.findViewById(R.id.contentView);
        // The container is cleared first, so each call replaces the previously wrapped view
        // instead of stacking a second one.
        contentView.removeAllViews();
        contentView.addView(v);
    }
    
    public View getWrappedView() {
        return m_wrappedView;
    }
    
    
    public void setDecorators(int decoratorFlags) {
        m_decoratorFlags = decoratorFlags; 
        boolean topSeparator = (decoratorFlags & DEC_TOP_SEPARATOR) != 0;
        boolean bottomSeparator = (decoratorFlags & DEC_BOTTOM_SEPARATOR) != 0;
        boolean smallSeparator = (decoratorFlags & DEC_TOP_SEPARATOR_SMALL) != 0;
        boolean bottomShadow = (decoratorFlags & DEC_TOP_SEPARATOR_BOTTOM_SHADOW) != 0;
        // The size and shadow bits apply even when DEC_TOP_SEPARATOR is clear; e.g. 0x08 alone
        // hides the top triangle but still sets its padding to zero.
        showTopSeparator(topSeparator, smallSeparator, bottomShadow);
        showBottomSeparator(bottomSeparator);
    }
    
    public int getDecoratorFlags() {
        return m_decoratorFlags;
    }
    
    private void showTopSeparator(boolean show, boolean small, boolean showBottomShadow) {        
        int visibility = show ? View.VISIBLE : View.GONE;
        View topTriangleImageView = findViewById(R.id.topTriangle);
        topTriangleImageView.setVisibility(visibility);
        
        View topDecoratorView = findViewById(R.id.topDecorator);
        topDecoratorView.setVisibility(visibility);
    
        // Small separators drop all padding; otherwise the triangle gets a 3 dp bottom padding,
        // converted to pixels by UIUtils.
        if (small) {
            int padding = 0;
            topTriangleImageView.setPadding(padding, padding, padding, padding);
        } else {
            topTriangleImageView.setPadding(0, 0, 0, (int) UIUtils.convertDpToPixel(3, getContext()));
        }
        
        View topDecoratorBottomShadowImageView = findViewById(R.id.topDecoratorBottomShadowImageView);
        // INVISIBLE rather than GONE keeps the shadow's layout space when it is off; its
        // visibility follows its own flag, independent of DEC_TOP_SEPARATOR.
        if (showBottomShadow) {
            topDecoratorBottomShadowImageView.setVisibility(View.VISIBLE);
        } else {
            topDecoratorBottomShadowImageView.setVisibility(View.INVISIBLE);
        }
    }

    private void showBottomSeparator(boolean show) {
        // Triangle, decorator and pattern view are switched together, so the bottom separator
        // shows or hides as one piece.
        int visibility = show ? View.VISIBLE : View.GONE;
        View v = findViewById(R.id.bottomTriangle);
        v.setVisibility(visibility);
        
        v = findViewById(R.id.bottomDecorator);
        v.setVisibility(visibility);

        v = findViewById(R.id.bottomDecoratorPatternImageView);
        v.setVisibility(visibility);
    }
    
}
