// Stand-in for ViewPagerIndicator (library served only as an apklib) - a row of circles, one for
// each page of a ViewPager, with the current page's circle filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {

    private final float m_radius;
    private final Paint m_strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager m_viewPager;
    private int m_currentItem;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_radius = 3 * context.getResources().getDisplayMetrics().density;
        m_strokePaint.setStyle(Paint.Style.STROKE);
        m_strokePaint.setColor(Color.GRAY);
        m_strokePaint.setStrokeWidth(m_radius / 3);
        m_fillPaint.setColor(Color.DKGRAY);
    }

    public void setViewPager(ViewPager viewPager) {
        m_viewPager = viewPager;
        m_currentItem = viewPager.getCurrentItem();
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
            }
        });
        invalidate();
    }

    public void setCurrentItem(int item) {
        m_currentItem = item;
        invalidate();
    }

    private int pageCount() {
        return m_viewPager != null && m_viewPager.getAdapter() != null ? m_viewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * m_radius + m_strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        float step = 3 * m_radius;
        float x = (getWidth() - (count - 1) * step) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++, x += step) {
            canvas.drawCircle(x, y, m_radius, i == m_currentItem ? m_fillPaint : m_strokePaint);
        }
    }
}
