/*
 * Lays children out left to right and moves to a new line when the next child does not fit, like
 * words in a paragraph. onMeasure does all the placement: it stores each child's x and y in its
 * FlowLayout.LayoutParams and adds up line heights into the measured height. onLayout only reads
 * those stored positions back, so it depends on a measure pass having run first. Centering shifts
 * each line to the middle of the width, and matching line starts makes later lines begin where the
 * first line began.
 */
package com.renlenix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.renlenix.spotbroslib.R;

public class FlowLayout extends ViewGroup {
	
	//Fields
	private boolean m_centerHorizontally;
	/**
	 * Together with centering, only the first line is centered and later lines start at that
	 * line's left edge; without centering, the first line starts at the left padding anyway.
	 */
	private boolean m_matchLineStarts;

	//Constructors 
	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, 0, 0);

		try {
			// styleable indices: 1 = center horizontally, 2 = match line starts
			m_centerHorizontally = a.getBoolean(1, false);
			m_matchLineStarts = a.getBoolean(2, false);
		} finally {
			a.recycle();
		}
	}
	
	//Methods

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	        // The size from the width spec is the line limit whatever the spec mode; if that size
	        // is 0, every child except the first ends up on its own line.
	        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);

	        int height = getPaddingTop();
	        int count = getChildCount();
	        
	        int i = 0;
	        int currentWidth = getPaddingLeft();
	        int currentLineMaxHeight = 0;
	        int lineFirstIndex = 0;
	        int firstLineStartX = 0;
	        boolean firstLine = true;
	        
	        
	        View currentChild = null;
	        LayoutParams params = null;
            boolean newLine = false;
	        int elementHeight = 0;
            int elementWidth = 0;
                        
	        while (i < count) {
	            currentChild = getChildAt(i);
	            measureChildWithMargins(currentChild, widthMeasureSpec, 0, heightMeasureSpec, 0);
	            
	            params = (LayoutParams) currentChild.getLayoutParams();
	            
	            // The first child of each line loses its left margin, and this is written into the
	            // child's own LayoutParams, where it stays.
	            if (i == lineFirstIndex) {
	            	params.leftMargin = 0;
	            }
	            
	            elementHeight =  currentChild.getMeasuredHeight() + params.bottomMargin + params.topMargin;
	            elementWidth = currentChild.getMeasuredWidth() + params.leftMargin + params.rightMargin;
	            
	            newLine = false;
                // A child wraps when currentWidth plus its width plus the right padding reaches
                // maxWidth, but the first child of a line never wraps, so a child wider than the
                // layout still gets a line. Example: maxWidth 300, right padding 10, currentWidth
                // 250, child width 40 gives 300 >= 300, so the child moves down.
                if (currentWidth + elementWidth + getPaddingRight() >= maxWidth && i != lineFirstIndex) {
                    newLine = true;
                    // The wrapping child's right margin is dropped from elementWidth and from its
                    // LayoutParams, and the child is then handled again as the first child of the
                    // new line.
                    elementWidth = elementWidth - params.rightMargin ;
                    params.rightMargin = 0 ;
                }
	            
	            if (newLine ) {
	                // Example shift: maxWidth 300, right padding 10, and the line's last child at
	                // m_x 180 with width 60 and right margin 10 give 300 - 260 = 40, halved to 20,
	                // so each child on that line moves right by 20.
	                if (m_centerHorizontally && (!m_matchLineStarts || firstLine)) {
	                    params = (LayoutParams) getChildAt(i - 1).getLayoutParams();
	                    
	                    int shift = (maxWidth - (params.m_x + params.rightMargin + getChildAt(i - 1).getMeasuredWidth() + getPaddingRight()));
 
	                    shift /= 2;
	                    
	                    for (int j = lineFirstIndex; j < i; j++) {
	                        currentChild = getChildAt(j);
	                        params = (LayoutParams) currentChild.getLayoutParams();
	                        params.m_x += shift;
	                    }
	                }
	                
	                if (firstLine) {
	                    params = (LayoutParams) getChildAt(0).getLayoutParams();
	                    // Taken from child 0 after any centering, so matched line starts follow
	                    // the centered left edge of the first line.
	                    firstLineStartX = params.m_x - params.leftMargin;

	                    firstLine = false;
	                }
	                
	                // Adds the finished line's tallest child height, margins included, before the
	                // next line starts.
	                height+=currentLineMaxHeight;
	                
	                currentLineMaxHeight = 0;
                    lineFirstIndex = i;
                    currentWidth = m_matchLineStarts ? firstLineStartX : getPaddingLeft();
                    // re-process this child as the first one of the new line
                    i--;
	            } else {	
        			// Positions are set only in this branch, and y is the sum of all earlier line
        			// heights plus this child's top margin.
        			params.m_x = currentWidth + params.leftMargin;
        	        params.m_y = height + params.topMargin;
	            	
	                currentWidth += elementWidth;
	            }

	            // On a wrap, this seeds the new line's maximum with the wrapping child, which then
	            // heads that line.
	            if (elementHeight > currentLineMaxHeight) {
	                currentLineMaxHeight = elementHeight;
	            }
	            i++;            
	        }
	        
	        // The loop shifts a line only when a later child wraps, so the last line is centered
	        // here; the count > 0 check keeps getChildAt off an empty layout.
	        if (count > 0 && m_centerHorizontally && (!m_matchLineStarts || firstLine)) {
	            params = (LayoutParams) getChildAt(getChildCount() - 1).getLayoutParams();
	            
	            int shift = (maxWidth - (params.m_x + params.rightMargin + getChildAt(getChildCount() - 1).getMeasuredWidth() + getPaddingRight()));
	            shift /= 2;
	            
	            for (int j = lineFirstIndex; j < getChildCount(); j++) {
	                currentChild = getChildAt(j);
	                params = (LayoutParams) currentChild.getLayoutParams();
	                params.m_x += shift;
	                
	            }
	        }
	        
	        // Total height is the top padding plus every line plus the bottom padding; for
	        // example, lines of 40 and 30 with paddings of 8 give 86.
	        height += getPaddingBottom() + currentLineMaxHeight;
	        
	        

	        // resolveSize lets an EXACTLY or AT_MOST parent spec override or cap the computed
	        // width and height.
	        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r,
			int b) {		
		
		View child = null;
		LayoutParams params = null;
		
		int count = getChildCount();
		
		for (int i = 0 ; i < count ; i++) {
			child = getChildAt(i);
			params = (LayoutParams) child.getLayoutParams();
			
			// Each child keeps its measured size and is placed at the offset stored by onMeasure,
			// relative to this layout.
			child.layout(params.m_x, params.m_y, params.m_x + child.getMeasuredWidth(), params.m_y + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(
			android.view.ViewGroup.LayoutParams p) {
		// Any other params type fails this check, and the framework then converts it through
		// generateLayoutParams(ViewGroup.LayoutParams).
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}
	
	@Override
	protected LayoutParams generateLayoutParams(
			android.view.ViewGroup.LayoutParams p) {
		// Only width and height are copied, so margins from the source params start at 0.
		return new LayoutParams(p.width, p.height);
	}

	/**
	 * Holds a child's margins and gravity plus the x and y that onMeasure computes; the enclosing
	 * class reads and writes m_x and m_y directly.
	 */
	public static class LayoutParams extends MarginLayoutParams {
		
		public int gravity;
		
		private int m_x;
	    private int m_y;
		
	    public LayoutParams(Context context, AttributeSet attrs) {
	        super(context, attrs);
			
	        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
	        
	        try {
	        	// styleable indices: 0 = gravity, 1 = left, 2 = top, 3 = right, 4 = bottom margin
	        	this.gravity = a.getInt(0, Gravity.TOP);
		        // These FlowLayout attributes overwrite the margins that MarginLayoutParams read
		        // from the standard attributes, and a missing one sets that margin to 0.
		        this.leftMargin = (int) a.getDimension(1, 0);
		        this.rightMargin = (int) a.getDimension(3, 0);
		        this.topMargin = (int) a.getDimension(2, 0);
		        this.bottomMargin = (int) a.getDimension(4, 0);
	        } finally {
	        	a.recycle();
	        }
	        
	    }

		public LayoutParams(int w, int h) {
			super(w, h);
		}
		
		
	}
}
