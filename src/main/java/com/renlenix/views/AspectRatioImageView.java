package com.renlenix.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width: square when forced, else the image's aspect ratio
 */
public class AspectRatioImageView extends ImageView
{
	private boolean m_bForceSquared;

	public AspectRatioImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void forceSquared(boolean squared)
	{
		m_bForceSquared = squared;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		Drawable drawable = getDrawable();
		if (m_bForceSquared)
		{
			setMeasuredDimension(width, width);
		}
		else if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
		{
			setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
		}
	}
}
