package com.renlenix.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image and lets the user zoom it (pinch, double tap) and pan it
 */
public class TouchImageView extends ImageView
{
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix m_matrix = new Matrix();
	private float m_scale = 1f;
	private final ScaleGestureDetector m_scaleDetector;
	private final GestureDetector m_gestureDetector;

	public TouchImageView(Context context)
	{
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		m_scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				if (m_scale > 1f)
				{
					m_matrix.postTranslate(-distanceX, -distanceY);
					fixBounds();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				if (m_scale > 1f)
				{
					fitImage();
				}
				else
				{
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Shows the whole image centered (scale 1)
	 */
	private void fitImage()
	{
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
		{
			return;
		}
		m_matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		m_scale = 1f;
		setImageMatrix(m_matrix);
	}

	private void zoom(float factor, float focusX, float focusY)
	{
		float newScale = Math.max(1f, Math.min(MAX_SCALE, m_scale * factor));
		factor = newScale / m_scale;
		m_scale = newScale;
		m_matrix.postScale(factor, factor, focusX, focusY);
		fixBounds();
	}

	/**
	 * Keeps the image over the view: centered when smaller, edges not past the view's when larger
	 */
	private void fixBounds()
	{
		Drawable drawable = getDrawable();
		if (drawable == null)
		{
			return;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		m_matrix.mapRect(rect);
		float dx = fixDelta(rect.left, rect.right, getWidth());
		float dy = fixDelta(rect.top, rect.bottom, getHeight());
		m_matrix.postTranslate(dx, dy);
		setImageMatrix(m_matrix);
	}

	private static float fixDelta(float start, float end, float size)
	{
		if (end - start <= size)
		{
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0)
		{
			return -start;
		}
		return end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		m_scaleDetector.onTouchEvent(event);
		m_gestureDetector.onTouchEvent(event);
		// while zoomed the pager must not take the drags
		getParent().requestDisallowInterceptTouchEvent(m_scale > 1f);
		return true;
	}
}
