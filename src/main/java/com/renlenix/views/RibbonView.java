/*
 * Draws a filled ribbon: a rectangle whose bottom edge is cut by a V notch reaching up half the
 * view's width, with optional bold text centred in the part above the notch. The constructor reads
 * text, text size, text color and ribbon color from styled attributes into two paints. onMeasure
 * sizes the view from the text width and adds room for the notch, and onDraw rebuilds the outline
 * from the clip bounds on every draw. Color setters only redraw, while text and size setters also
 * request a new layout because they change the measured size.
 */
package com.renlenix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.UIUtils;

public class RibbonView extends View {

    private static final int DEFAULT_TEXT_SIZE = 15;
    private static final int DEFAULT_TEXT_COLOR = 0xffffffff;
    private static final int DEFAULT_RIBBON_COLOR = Color.argb(0xff, 0x51, 0x7b, 0xbc);
    /**
     * Evaluated once at class initialisation, so RenlenixApplication.getAppContext() must already
     * return a context when RibbonView is first loaded.
     */
    private static final int EXTRA_HORIZONTAL_PADDING = (int) UIUtils.convertDpToPixel(8, RenlenixApplication.getAppContext());
    private static final int EXTRA_VERTICAL_PADDING = (int) UIUtils.convertDpToPixel(5, RenlenixApplication.getAppContext());

    private String m_text;
    private float m_textSize;
    private int m_textColor;
    private int m_ribbonColor;

    private Paint m_textPaint;
    private Paint m_ribbonPaint;

    private Rect m_textBounds;

    public RibbonView(Context context) {
        this(context, null);
    }

    public RibbonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RibbonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RibbonView, defStyle, 0);
        // The fallback of 15 is a pixel value, not sp, and both the attribute and the fallback are
        // scaled by the text-size settings factor, the same way setTextSize scales its argument.
        m_textSize = a.getDimensionPixelSize(R.styleable.RibbonView_textSize, DEFAULT_TEXT_SIZE) * UIUtils.getTextSizeSettingsFactor();
        m_textColor = a.getColor(R.styleable.RibbonView_textColor, DEFAULT_TEXT_COLOR);
        m_text = a.getString(R.styleable.RibbonView_text);
        m_ribbonColor = a.getColor(R.styleable.RibbonView_ribbonColor, DEFAULT_RIBBON_COLOR);
        a.recycle();

        m_textPaint = new Paint();
        m_textPaint.setTextSize(m_textSize);
        m_textPaint.setColor(m_textColor);
        m_textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        m_textPaint.setAntiAlias(true);

        m_ribbonPaint = new Paint();
        m_ribbonPaint.setAntiAlias(true);
        m_ribbonPaint.setStyle(Paint.Style.FILL);
        m_ribbonPaint.setColor(m_ribbonColor);

        m_textBounds = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Compute default width
        final Paint.FontMetrics fontMetrics = m_textPaint.getFontMetrics();
        // Taken from the font metrics rather than from the string, so the height stays the same
        // for any text, descenders included.
        final int textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        int textWidth = 0;
        if (m_text != null) {
            textWidth = (int) m_textPaint.measureText(m_text);
        }
        int w = textWidth + EXTRA_HORIZONTAL_PADDING;
        // resolveSize keeps the text-based width under AT_MOST or UNSPECIFIED and replaces it
        // under EXACTLY, and the result is never below the suggested minimum width.
        w = Math.max(getSuggestedMinimumWidth(), resolveSize(w, widthMeasureSpec));
        // The body is at least 1.27 times the width, and text height plus padding only wins when
        // the view is narrow; e.g. w = 100 with text height plus padding of 40 gives squareSize
        // 127 and a desired height of 127 + 50 = 177.
        final int squareSize = (int) Math.max(textHeight + EXTRA_VERTICAL_PADDING,
                1.27 * w);

        // Compute height
        int h = Math.max(getSuggestedMinimumHeight(), resolveSize(squareSize + w / 2, heightMeasureSpec));
        // The extra w / 2 added to the height matches the notch depth that onDraw subtracts, so
        // the notch apex lands at the bottom of squareSize.
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the width and height of the clip are used; the outline is always anchored at (0,
        // 0).
        final Rect bounds = canvas.getClipBounds();
        final int left = 0;
        final int right = bounds.width();
        final int top = 0;
        // Ribbon tail is half the width
        final int bottom = bounds.height() - (bounds.width()/2);
        // The outline runs down the left edge to the bottom-left corner, up to the notch apex in
        // the middle, down to the bottom-right corner, and back along the top.
        Point p0 = new Point(left, top);
        Point p1 = new Point(left, bounds.height());
        Point p2 = new Point(bounds.width()/2, bottom);
        Point p3 = new Point(right, bounds.height());
        Point p4 = new Point(right, top);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(p0.x, p0.y);
        path.lineTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.lineTo(p4.x, p4.y);
        path.lineTo(p0.x, p0.y);
        path.close();

        canvas.drawPath(path, m_ribbonPaint);

        if(m_text != null) {
            m_textPaint.getTextBounds(m_text, 0, m_text.length(), m_textBounds);
            // x centres the measured text horizontally, and the baseline at (bottom + text height)
            // / 2 centres the text box above the notch apex; e.g. bottom 127 and height 20 put the
            // baseline at 73.
            canvas.drawText(m_text,
                    (bounds.width()-m_textBounds.width())/2,
                    (bottom+m_textBounds.height())/2,
                    m_textPaint);
        }
    }

    //=========================================
    //              GET SET
    //=========================================
    public void setTextColor(int color) {
        m_textColor = color;
        m_textPaint.setColor(color);
        invalidate();
    }

    /**
     * The stored value is the scaled size, so getTextSize returns the argument multiplied by the
     * settings factor.
     */
    public void setTextSize(float textSize) {
        m_textSize = textSize * UIUtils.getTextSizeSettingsFactor();
        m_textPaint.setTextSize(m_textSize);
        requestLayout();
    }

    public void setRibbonColor(int color) {
        m_ribbonColor = color;
        m_ribbonPaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        // A new text changes the measured width, so a layout pass is requested as well as a
        // redraw.
        m_text = text;
        requestLayout();
        invalidate();
    }

    public String getText() {
        return m_text;
    }

    public int getRibbonColor() { return m_ribbonColor; }

    public int getTextColor() {
        return m_textColor;
    }

    public float getTextSize() {
        return m_textSize;
    }
}
