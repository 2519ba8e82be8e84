/*
 * Draws a small badge: a darker rectangle, a rounded lighter rectangle inset inside it, and the
 * count centred on top in white. Its size depends only on the text metrics and the maximum number,
 * not on the current number. The width comes from the widest allowed number plus one extra digit,
 * the height from the font height, and the larger of the two is used for both sides. Numbers above
 * the maximum are drawn as "!".
 */
package com.renlenix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.utils.UIUtils;

public class NumberIndicatorView extends View {

  // =========================
  // Private Members
  // =========================

  private int m_number;
  /**
   * Numbers strictly greater than this are drawn as "!"; a number equal to it is drawn as digits.
   */
  private int m_maxNumber;
  /**
   * Taken from the font metrics once, in the constructor, so later changes to the text paint's
   * size do not update it.
   */
  private int m_fontHeight;

  /**
   * Recomputed only by setMaxNumber, and read by onMeasure.
   */
  private int m_maxNumberWidth;

  private Paint m_backgroundPaint;

  /**
   * Reused on every draw so that getTextBounds can fill it without allocating.
   */
  private Rect m_textBounds = new Rect();
  private Rect m_rectangle = new Rect();

  private Paint m_textPaint = new Paint();

  // =========================
  // Constants
  // =========================

  public static final int DEFAULT_MAX_NUMBER = 99;
  /**
   * The dp values are converted once, when the class loads, through the application context, so
   * that context must exist before the class is first used.
   */
  private static final int EXTRA_INTERNAL_PADDING = (int) UIUtils.convertDpToPixel(0,
      RenlenixApplication.getAppContext());
  private static final int DARKER_MARGIN = (int) UIUtils.convertDpToPixel(1,
      RenlenixApplication.getAppContext());
  private static final int ROUNDED_RECTANGLE_CORNER_RADIUS = (int) UIUtils.convertDpToPixel(3,
      RenlenixApplication.getAppContext());

  private static final int BACKGROUND_COLOR = 0xFFAE231C;
  private static final int BACKGROUND_DARKER_COLOR = 0xFF82231F;

  // =========================
  // Constructors
  // =========================

  public NumberIndicatorView(Context context) {
    this(context, null);
  }

  public NumberIndicatorView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NumberIndicatorView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // The size must be set before the metrics are read and before setMaxNumber measures text,
    // since both use this paint.
    m_textPaint.setTextSize(UIUtils.convertDpToPixel(10, context));
    m_textPaint.setAntiAlias(true);
    m_textPaint.setColor(Color.WHITE);

    Paint.FontMetrics metrics = m_textPaint.getFontMetrics();
    m_fontHeight = (int) (metrics.bottom - metrics.top) + EXTRA_INTERNAL_PADDING;
    setMaxNumber(DEFAULT_MAX_NUMBER);

    m_backgroundPaint = new Paint();
    m_backgroundPaint.setAntiAlias(true);
  }

  // =========================
  // Public Methods
  // =========================

  public void setFontSize(float fontSize) {

    // TODO: Make sure that after changing the font, there is enough
    // space for 3 digits+ characters. Also, if it changes the view's
    // measurements, you should re-request layout.
  }

  public void setNumber(int number) {

    m_number = number;
    // Asks for a new layout pass and a redraw, so the new number shows on the next frame.
    requestLayout();
    invalidate();
  }

  public void setMaxNumber(int maxNumber) {

    m_maxNumber = maxNumber;
    // One "0" is appended, so a maximum of 99 is measured as "990", leaving about one digit of
    // room beyond the widest number.
    m_maxNumberWidth = (int) m_textPaint.measureText(String.valueOf(maxNumber) + "0")
        + EXTRA_INTERNAL_PADDING;
  }

  // =========================
  // Override Methods
  // =========================

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // The larger of text height and width is used for both sides, so the badge is at least square.
    int minDimension = Math.max(m_fontHeight, m_maxNumberWidth);

    // resolveSize follows the parent's EXACTLY or AT_MOST limits, and the result is never below
    // the suggested minimum.
    setMeasuredDimension(
        Math.max(getSuggestedMinimumWidth(), resolveSize(minDimension, widthMeasureSpec)),
        Math.max(getSuggestedMinimumHeight(), resolveSize(minDimension, heightMeasureSpec)));
  }

  @Override
  protected void onDraw(Canvas canvas) {

    int width = canvas.getWidth();
    int height = canvas.getHeight();

    // If number is higher than max number, replace it with ! (exclamation mark)
    String numberS;
    // Negative numbers are not capped and are drawn with their minus sign.
    if (m_number > m_maxNumber) {
      numberS = "!";
    }
    else {
      numberS = String.valueOf(m_number);
    }

    // Draw background
    m_rectangle = canvas.getClipBounds();

    m_backgroundPaint.setColor(BACKGROUND_DARKER_COLOR);
    RectF rectangleF = new RectF(m_rectangle);
    // The darker colour fills the whole clip area and stays visible only as a frame around the
    // inner shape.
    canvas.drawRect(rectangleF, m_backgroundPaint);

    // Insetting each edge by DARKER_MARGIN leaves a darker border of that width on every side.
    m_rectangle.top += DARKER_MARGIN;
    m_rectangle.left += DARKER_MARGIN;
    m_rectangle.right -= DARKER_MARGIN;
    m_rectangle.bottom -= DARKER_MARGIN;

    m_backgroundPaint.setColor(BACKGROUND_COLOR);
    RectF rectangleF1 = new RectF(m_rectangle);
    canvas.drawRoundRect(rectangleF1, ROUNDED_RECTANGLE_CORNER_RADIUS, ROUNDED_RECTANGLE_CORNER_RADIUS,
        m_backgroundPaint);

    // Draw the text of the number
    m_textPaint.getTextBounds(numberS, 0, numberS.length(), m_textBounds);
    // Places the baseline so the text bounds are centred vertically: with height 40, top -10 and
    // bottom 0, y = (0 + 40 + 10) / 2 = 25, so the glyphs span 15 to 25 around centre 20.
    int y = (m_textBounds.bottom + height - m_textBounds.top) / 2;
    // Uses the advance width rather than the tight bounds to centre the text horizontally.
    int x = (width - (int) m_textPaint.measureText(numberS)) / 2;

    canvas.drawText(numberS, x, y, m_textPaint);
  }
}
