/*
 * Arranges its children in rows of fixed-width columns. getNumColumnsAndRowWidth decides how many
 * columns fit with at least the minimum margin between them. onMeasure measures each child at the
 * column width, spreads any leftover width evenly over the gaps, and stores each child's position
 * in its LayoutParams. onLayout only places children at those stored positions, so it depends on a
 * preceding onMeasure. A single row that is not full is instead centred within equal slices of the
 * width.
 */
package com.renlenix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renlenix.spotbroslib.R;

/**
 * <p>
 * A part of the category view, that handles positioning the view in a nice
 * grid display.
 */
public class SearchCategoriesLayout extends ViewGroup {

    /** The min horizontal margin between columns. */
    private int m_minHorzontalMargin;

    /** The column width. */
    private int m_columnWidth;

    /** Vertical Separator */
    private int m_verticalSeparator;

    /**
     * Result of fitting columns into the available width: the column count, the gap count, and the
     * width taken by columns plus minimum margins.
     */
    private static class MeasurementMetadata {
        public int numColumns;
        public int numSpaces;
        public int elementsWidth;
    }

    public SearchCategoriesLayout(Context context) {
        this(context, null);
    }

    public SearchCategoriesLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchCategoriesLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchCategoriesLayout, 0, 0);
        try {
            m_minHorzontalMargin = (int) a.getDimension(R.styleable.SearchCategoriesLayout_minHorizontalMargin, 0);
            m_columnWidth = (int) a.getDimension(R.styleable.SearchCategoriesLayout_itemWidth, 1);
            m_verticalSeparator = (int) a.getDimension(R.styleable.SearchCategoriesLayout_verticalSeparator, 1);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is used as the row width whatever the measure mode.
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int y = getPaddingTop();
        int rowNo = 0;
        final int count = getChildCount();
        MeasurementMetadata metadata = getNumColumnsAndRowWidth(measureWidth);
        int extraShift = 0;
        // With only one column there are no gaps, so extraShift stays 0 and items keep their plain
        // offsets.
        if (metadata.numSpaces != 0) {
            float totalExtraSpace = measureWidth - getPaddingLeft() - getPaddingRight() - metadata.elementsWidth;
            // Leftover width is split evenly over the gaps and truncated; e.g. a width of 500, no
            // padding, columns of 100 and a margin of 20 give 4 columns using 460, so extraShift
            // is 40 / 3 = 13 and the x positions are 0, 133, 266 and 399.
            extraShift = (int) (totalExtraSpace / ((float) metadata.numSpaces));
        }
        int currentStart = 0;
        while (currentStart < count) {
            int currentEnd = currentStart;
            int maxHeight = 0;
            // Each pass through this loop fills one row with at most numColumns children.
            for (int i = currentStart; i < (metadata.numColumns + currentStart) && i < count; i++) {
                View child = getChildAt(i);
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // The column width is passed as the child's requested size, so under a bounded
                // parent spec the child is measured at exactly m_columnWidth unless padding and
                // margins leave less room.
                int cWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                        getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, m_columnWidth);
                int cHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                        getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
                child.measure(cWidthMeasureSpec, cHeightMeasureSpec);
                int cHeight = child.getMeasuredHeight();
                currentEnd = i;
                if (cHeight > maxHeight)
                    maxHeight = cHeight;
                // save the measured location of a view
                lp.m_x = getPaddingLeft() + (i - currentStart) * (m_columnWidth + m_minHorzontalMargin + extraShift);
                lp.m_y = y;
            }
            rowNo++;
            // The next row starts right after the last child placed in this one.
            currentStart = currentEnd + 1;
            // The separator is added after every row, including the last, so the total height ends
            // with one separator before the bottom padding.
            y += m_verticalSeparator + maxHeight;
        }
        // rowNo can only be 1 if at least one child exists, so count is non-zero in the division
        // below.
        if (rowNo == 1 && count < metadata.numColumns) {
            // We have a single row of items, which is less than our capacity.
            // So, the items are left aligned.
            // Justify them to their container center.
            int containerWidth = (int) (measureWidth / (float) count);
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // Each child is centred in its own slice of the full width, ignoring padding; e.g.
                // a width of 500 and 2 children of width 100 give slices of 250 and x positions 75
                // and 325.
                lp.m_x = (i * containerWidth) + containerWidth / 2 - m_columnWidth / 2;
            }
        }
        y += getPaddingBottom();
        setMeasuredDimension(resolveSize(measureWidth, widthMeasureSpec), resolveSize(y, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Place the child using the location we calculated earlier in onMeasure
            child.layout(lp.m_x, lp.m_y, lp.m_x + m_columnWidth, lp.m_y + child.getMeasuredHeight());
        }
    }

    /**
     * Always starts from one column, even when a single column is wider than the space available,
     * then adds a margin plus a column for as long as the total still fits.
     */
    private MeasurementMetadata getNumColumnsAndRowWidth(int totalWidth) {
        MeasurementMetadata metadata = new MeasurementMetadata();
        metadata.numColumns = 1;
        metadata.elementsWidth = m_columnWidth;
        int availableWidth = totalWidth - getPaddingLeft() - getPaddingRight();
        while (metadata.elementsWidth < availableWidth) {
            int newWidth = metadata.elementsWidth + m_minHorzontalMargin + m_columnWidth;
            if (newWidth > availableWidth)
                break;
            metadata.elementsWidth = newWidth;
            metadata.numColumns++;
        }
        // numColumns is at least 1, so this equals numColumns - 1.
        metadata.numSpaces = Math.max(0, metadata.numColumns - 1);
        return metadata;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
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
    protected LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
        // Only width and height are copied, so margins from any incoming params are reset to 0.
        return new LayoutParams(p.width, p.height);
    }

    public static class LayoutParams extends MarginLayoutParams {

        public int gravity;
        /**
         * Written by onMeasure and read by onLayout; these hold the child's top-left corner in
         * this layout's coordinates.
         */
        private int m_x;
        private int m_y;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
