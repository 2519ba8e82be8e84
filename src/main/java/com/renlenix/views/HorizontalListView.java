package com.renlenix.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * List laid out left to right, scrolled and flung by touch, recycling the item views that leave
 * the screen. Touches are handled in dispatchTouchEvent so they work under an OnTouchListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	/**
	 * Receives the changes of the scroll state
	 */
	public interface OnScrollListener
	{
		enum ScrollState
		{
			SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
		}

		void onScrollStateChanged(ScrollState scrollState);
	}

	private ListAdapter m_adapter;
	private int m_leftViewIndex = -1;
	private int m_rightViewIndex = 0;
	private int m_currentX;
	private int m_nextX;
	private int m_maxX = Integer.MAX_VALUE;
	private int m_displayOffset = 0;
	private final Scroller m_scroller;
	private final GestureDetector m_gesture;
	private final Queue<View> m_removedViews = new LinkedList<View>();
	private boolean m_bDataChanged = false;
	private OnScrollListener m_scrollListener;
	private OnScrollListener.ScrollState m_scrollState = OnScrollListener.ScrollState.SCROLL_STATE_IDLE;

	private final DataSetObserver m_dataObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			m_bDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated()
		{
			reset();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_scroller = new Scroller(context);
		m_gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				m_scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				setScrollState(OnScrollListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
				m_nextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				setScrollState(OnScrollListener.ScrollState.SCROLL_STATE_FLING);
				m_scroller.fling(m_nextX, 0, (int) -velocityX, 0, 0, m_maxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				for (int i = 0; i < getChildCount(); i++)
				{
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight())
					{
						int position = m_leftViewIndex + 1 + i;
						performItemClick(child, position, m_adapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	public void setOnScrollListener(OnScrollListener listener)
	{
		m_scrollListener = listener;
	}

	private void setScrollState(OnScrollListener.ScrollState state)
	{
		if (state != m_scrollState)
		{
			m_scrollState = state;
			if (m_scrollListener != null)
			{
				m_scrollListener.onScrollStateChanged(state);
			}
		}
	}

	@Override
	public ListAdapter getAdapter()
	{
		return m_adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (m_adapter != null)
		{
			m_adapter.unregisterDataSetObserver(m_dataObserver);
		}
		m_adapter = adapter;
		if (m_adapter != null)
		{
			m_adapter.registerDataSetObserver(m_dataObserver);
		}
		reset();
	}

	@Override
	public View getSelectedView()
	{
		return null;
	}

	@Override
	public void setSelection(int position)
	{
	}

	private synchronized void reset()
	{
		m_leftViewIndex = -1;
		m_rightViewIndex = 0;
		m_displayOffset = 0;
		m_currentX = 0;
		m_nextX = 0;
		m_maxX = Integer.MAX_VALUE;
		m_scroller.forceFinished(true);
		removeAllViewsInLayout();
		requestLayout();
	}

	private void addAndMeasureChild(View child, int viewPos)
	{
		LayoutParams params = child.getLayoutParams();
		if (params == null)
		{
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (m_adapter == null)
		{
			return;
		}
		if (m_bDataChanged)
		{
			// rebuild the children at the same scroll position
			int oldCurrentX = m_currentX;
			reset();
			m_nextX = oldCurrentX;
			m_bDataChanged = false;
		}
		if (m_scroller.computeScrollOffset())
		{
			m_nextX = m_scroller.getCurrX();
		}
		if (m_nextX <= 0)
		{
			m_nextX = 0;
			m_scroller.forceFinished(true);
		}
		if (m_nextX >= m_maxX)
		{
			m_nextX = m_maxX;
			m_scroller.forceFinished(true);
		}

		int dx = m_currentX - m_nextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		m_currentX = m_nextX;

		if (!m_scroller.isFinished())
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					requestLayout();
				}
			});
		}
		else if (m_scrollState == OnScrollListener.ScrollState.SCROLL_STATE_FLING)
		{
			setScrollState(OnScrollListener.ScrollState.SCROLL_STATE_IDLE);
		}
	}

	private void fillList(final int dx)
	{
		int edge = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : 0;
		fillListRight(edge, dx);
		edge = getChildCount() > 0 ? getChildAt(0).getLeft() : 0;
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx)
	{
		while (rightEdge + dx < getWidth() && m_rightViewIndex < m_adapter.getCount())
		{
			View child = m_adapter.getView(m_rightViewIndex, m_removedViews.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (m_rightViewIndex == m_adapter.getCount() - 1)
			{
				m_maxX = Math.max(0, m_currentX + rightEdge - getWidth());
			}
			m_rightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx)
	{
		while (leftEdge + dx > 0 && m_leftViewIndex >= 0)
		{
			View child = m_adapter.getView(m_leftViewIndex, m_removedViews.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			m_leftViewIndex--;
			m_displayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(final int dx)
	{
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0)
		{
			m_displayOffset += child.getMeasuredWidth();
			m_removedViews.offer(child);
			removeViewInLayout(child);
			m_leftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth())
		{
			m_removedViews.offer(child);
			removeViewInLayout(child);
			m_rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx)
	{
		if (getChildCount() > 0)
		{
			m_displayOffset += dx;
			int left = m_displayOffset;
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= m_gesture.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& m_scrollState == OnScrollListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL)
		{
			setScrollState(m_scroller.isFinished() ? OnScrollListener.ScrollState.SCROLL_STATE_IDLE
					: OnScrollListener.ScrollState.SCROLL_STATE_FLING);
		}
		return handled;
	}
}
