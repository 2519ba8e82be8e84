package com.renlenix.base;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose links are clicked without a movement method: a touch on a link opens it, any
 * other touch goes on to the parent (so a list row stays clickable and long-clickable).
 */
public class LinkifyTextView extends TextView
{
	public LinkifyTextView(Context context)
	{
		super(context);
	}

	public LinkifyTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LinkifyTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		ClickableSpan span = getSpanAt(event);
		if (span == null)
		{
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP)
		{
			span.onClick(this);
		}
		return true;
	}

	/**
	 * @return the link under the touch, null if none
	 */
	private ClickableSpan getSpanAt(MotionEvent event)
	{
		Layout layout = getLayout();
		if (!(getText() instanceof Spanned) || layout == null)
		{
			return null;
		}
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line))
		{
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
		return spans.length > 0 ? spans[0] : null;
	}
}
