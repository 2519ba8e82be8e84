/*
 * Lays out children in one vertical column, scrolls that column itself through touch drags, flings
 * and focus requests, and lets a child be dragged by a handle view and dropped at a new index.
 * onMeasure computes each child's resting position (m_x, m_y) and the total content height.
 * onLayout places children there or, during a drag, at shifted tops (m_dY) that open a gap where
 * the dragged child would land. onInterceptTouchEvent starts a drag, onTouchEvent moves it, and
 * finishDragAndDrop reorders the children and notifies the drop listener. A Handler message loop
 * auto-scrolls while the finger is near an edge, and each scroll the layout performs recomputes
 * the visible range and reports newly shown children.
 */
package com.renlenix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.renlenix.spotbroslib.R;
import com.renlenix.utils.OverScroller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A layout able to drag and drop its children.
 * <p>
 * Useful attributes:
 * <dl>
 * <dt><code>handle</code></dt><dd>
 * Id of the child containing the handle that will be used
 * to designate the area that will be used to start dragging its siblings.</dd>
 * <dt><code>minDragScrollSpeed</code></dt><dd>
 * Minimum scroll speed when scrolling while dragging.</dd>
 * <dt><code>maxDragScrollSpeed</code></dt><dd>
 * Maximum scroll speed when scrolling while dragging.</dd>
 * <dt><code>dragScrollStartPercentage</code></dt><dd>
 * Percentage of the layout height that needs to be reached
 * before scrolling begins while dragging.</dd>
 * <dt><code>dragTopLimit</code></dt><dd>
 * Position of the child that cannot be scrolled up past while dragging.</dd>
 * <dt><code>dragBottomLimit</code></dt><dd>
 * Position of the child that cannot be scrolled down past while dragging.</dd>
 * </dl>
 */
@SuppressLint("WrongCall")
public final class DragAndDropLinearLayout extends ViewGroup {
	/**
	 * Whether a child is being dragged; DragInfo starts in NO_DRAG and finishDragAndDrop always
	 * returns to it.
	 */
	private enum DragState {
		NO_DRAG, DRAGGING
	}

	/**
	 * Receives the new scroll offset from scrollChanged, which runs after every scrollByLimited
	 * and scrollToLimited; scrollToBottom reports twice.
	 */
	public static interface IScrollListener {
		/**
		 * Called when the layout is scrolled.
		 * 
		 * @param scrollY
		 *            the amount the layout has been scrolled in the Y axis.
		 */
		void onScroll(int scrollY);
	}

	/**
	 * Fired from updateVisibleViews only when a child enters the visible range, not again while it
	 * stays visible.
	 */
	public static interface IVisibilityListener {
		/**
		 * Called when a child view is displayed.
		 * 
		 * @param position
		 *            position of the displayed view.
		 */
		void childDisplayed(int position);
	}

	/**
	 * Called after the dragged view has already been moved; positions are child indices.
	 */
	public static interface IDropListener {
		/**
		 * Called when a drop is performed, that is a view is dragged
		 * and dropped in a different position.
		 * 
		 * @param fromPosition
		 *            position where the drag was initiated.
		 * @param toPosition
		 *            position where the view was dropped.
		 */
		void dropPerformed(int fromPosition, int toPosition);
	}

	/**
	 * handleId and gravity come from XML; the private fields are state written by the parent: m_x
	 * and m_y are the resting left and top from onMeasure, m_dY the shifted top used during a
	 * drag, and the handle fields cache the handle view and its bounds in layout content
	 * coordinates.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public int handleId;
		public int gravity;
		private View m_handleView;
		private Rect m_handleBounds;
		private int m_x;
		private int m_y;
		private int m_dY;

		/**
		 * A handleId of 0 means no per-child handle, so the layout-wide handle id applies in
		 * onLayout.
		 */
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			TypedArray a = c.obtainStyledAttributes(attrs,
					R.styleable.DragAndDropLinearLayout_LayoutParams);
			try {
				// Attribute indices within R.styleable.DragAndDropLinearLayout_LayoutParams
				handleId = a.getResourceId(0, 0);
				gravity = a.getInt(1, 3);
			} finally {
				// Recycled in finally so the TypedArray goes back to its pool even if reading an
				// attribute throws.
				a.recycle();
			}
		}

		/**
		 * handleId stays 0, so the layout-wide handle applies; gravity stays 0, which matches no
		 * case in onMeasure's switch and so places the child at the left padding.
		 */
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	/**
	 * Fractions of a neighbour's height that the dragged view must cover before that neighbour
	 * starts and finishes sliding out of the way, used by offsetPercentageUpDrag and
	 * offsetPercentageDownDrag.
	 */
	private static final float DEFAULT_DRAG_SHIFT_START_PERCENTAGE = 0.5f;
	private static final float DEFAULT_DRAG_SHIFT_END_PERCENTAGE = 0.85f;
	/**
	 * Fraction of the layout height at each edge that acts as the auto-scroll zone; 0.1 on a 1000
	 * px layout means touches above 100 or below 900 scroll.
	 */
	private static final float DEFAULT_DRAG_SCROLL_START_PERCENTAGE = 0.1f;
	/**
	 * Passed as defaults to getDimensionPixelSize, so they count as raw pixels per handler
	 * message.
	 */
	private static final int DEFAULT_MIN_DRAG_SCROLL_SPEED = 5;
	private static final int DEFAULT_MAX_DRAG_SCROLL_SPEED = 30;
	private static final int MESSAGE_UPDATE_DRAG_SCROLL = 0;

	/**
	 * Last touch Y in view coordinates, used for slop detection and finger scrolling; reset to -1
	 * when a gesture ends.
	 */
	private int m_lastScrollY = -1;
	/**
	 * Content height from onMeasure: children, margins and vertical padding; the upper bound for
	 * every scroll.
	 */
	private int m_totalHeight;
	private Handler m_handler = new InternalHandler();
	/**
	 * Children reported visible by the last updateVisibleViews, kept so the listener hears only
	 * about newly shown ones.
	 */
	private Set<View> m_visibleViews = new HashSet<View>();

	private int m_handleId;
	private int m_minDragScrollSpeed;
	private int m_maxDragScrollSpeed;
	private float m_dragScrollStartPercentage;
	private float m_dragShiftStartPercentage;
	private float m_dragShiftEndPercentage;
	/**
	 * Both stay -1 when no child is in the viewport.
	 */
	private int m_firstVisiblePosition;
	private int m_lastVisiblePosition;
	/**
	 * Child indices, -1 for none; drags start only on handles strictly between them and the
	 * floating view cannot move past them.
	 */
	private int m_dragTopLimit;
	private int m_dragBottomLimit;
	private int m_touchSlop;
	private int m_maxFlingVelocity;
	private int m_minFlingVelocity;
	private boolean m_dragAndDropEnabled;
	private OverScroller m_scroller;
	/**
	 * Reused by scrollToChild and scrollToChildTop so scrolling to a child does not allocate a
	 * Rect.
	 */
	private Rect m_auxRect;
	private IScrollListener m_scrollListener;
	private IVisibilityListener m_visibilityListener;
	private IDropListener m_dropListener;
	private DragInfo m_dragInfo;
	/**
	 * Obtained on the first touch event and released on up, so each gesture gets a fresh tracker.
	 */
	private VelocityTracker m_velocityTracker;

	public DragAndDropLinearLayout(Context context) {
		this(context, null);
	}

	public DragAndDropLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.dragAndDropLinearLayoutStyle);
	}

	public DragAndDropLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DragAndDropLinearLayout);
		// Attribute indices within R.styleable.DragAndDropLinearLayout
		m_handleId = a.getResourceId(1, 0);
		m_minDragScrollSpeed = a.getDimensionPixelSize(2,
				DEFAULT_MIN_DRAG_SCROLL_SPEED);
		m_maxDragScrollSpeed = a.getDimensionPixelSize(3,
				DEFAULT_MAX_DRAG_SCROLL_SPEED);
		m_dragScrollStartPercentage = a.getFloat(4,
				DEFAULT_DRAG_SCROLL_START_PERCENTAGE);
		m_dragShiftStartPercentage = a.getFloat(5,
				DEFAULT_DRAG_SHIFT_START_PERCENTAGE);
		m_dragShiftEndPercentage = a.getFloat(6,
				DEFAULT_DRAG_SHIFT_END_PERCENTAGE);
		m_dragTopLimit = a.getInteger(7, -1);
		m_dragBottomLimit = a.getInteger(8, -1);
		a.recycle();

		ViewConfiguration configuration = ViewConfiguration.get(context);
		m_touchSlop = configuration.getScaledTouchSlop();
		m_maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		m_minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

		m_scroller = new OverScroller(context, null);
		m_scroller.setFriction(0.015f);
		m_auxRect = new Rect();
		m_dragInfo = new DragInfo();
		m_dragAndDropEnabled = true;

		// ViewGroup sets willNotDraw by default; clearing it makes the layout take its own draw
		// pass.
		setWillNotDraw(false);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// The layout takes focus before its children, so finishDragAndDrop can fall back to
		// focusing the layout itself.
		setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
	}

	/**
	 * Draws the children with the dragged one hidden, then draws that view alone at alpha 128 of
	 * 255, translated to currentYPosition, so it floats over the gap the others open.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Keeps the dragged view's own visibility so it can be restored right after drawing.
		int draggingViewVisibility = 0;
		if (m_dragInfo.dragState == DragState.DRAGGING) {
			draggingViewVisibility = m_dragInfo.draggedView.getVisibility();
			m_dragInfo.draggedView.setVisibility(INVISIBLE);
		}

		super.dispatchDraw(canvas);

		// We render just the selected one in translucent mode, only on top.
		if (m_dragInfo.dragState == DragState.DRAGGING) {
			// The first save holds the translate and clip, the second is the alpha layer; each
			// restore below pops one of them.
			canvas.save();
			canvas.translate(m_dragInfo.draggedView.getLeft(),
					m_dragInfo.currentYPosition);
			canvas.clipRect(0, 0, m_dragInfo.draggedView.getWidth(),
					m_dragInfo.draggedView.getHeight());
			canvas.saveLayerAlpha(0, 0, m_dragInfo.draggedView.getWidth(),
					m_dragInfo.draggedView.getHeight(),
					128, Canvas.ALL_SAVE_FLAG);
			m_dragInfo.draggedView.draw(canvas);
			m_dragInfo.draggedView.setVisibility(draggingViewVisibility);
			canvas.restore();
			canvas.restore();
		}
	}

	/**
	 * Children are measured with an UNSPECIFIED height so each takes its natural height, then
	 * stacked top to bottom.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int y = getPaddingTop();
		int childrenCount = getChildCount();
		for (int i = 0; i < childrenCount; i++) {
			View child = getChildAt(i);
			measureChildWithMargins(child, widthMeasureSpec, 0,
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
							MeasureSpec.UNSPECIFIED), 0);

			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Adjacent margins add up rather than collapse: with the previous child's bottomMargin
			// 5 and this topMargin 8, the gap is 13.
			int margins = lp.topMargin;
			if (i > 0) {
				margins += ((LayoutParams) getChildAt(i - 1).getLayoutParams()).bottomMargin;
			}

			switch (lp.gravity) {
				// Add further gravities here
				case Gravity.LEFT:
					lp.m_x = getPaddingLeft();
					break;
				case Gravity.CENTER_HORIZONTAL:
				case Gravity.CENTER:
					lp.m_x = Math.max(getPaddingLeft(), width / 2 - child.getMeasuredWidth() / 2);
					break;
				case Gravity.RIGHT:
					// Subtracting leftMargin here cancels the leftMargin onLayout adds, so the
					// right edge ends at width minus rightMargin and paddingRight; Math.max keeps
					// a wide child from starting left of the padding.
					lp.m_x = Math.max(
							getPaddingLeft(),
							width
									- child.getMeasuredWidth()
									- lp.rightMargin
									- lp.leftMargin
									- getPaddingRight());
					break;
				default:
					lp.m_x = getPaddingLeft();
					break;
			}
			// Example: paddingTop 10, a first child of height 50 with no margins gets m_y 10 and
			// moves y to 60.
			lp.m_y = y + margins;
			y += child.getMeasuredHeight() + margins;
			// Only the last child's bottomMargin is added here, since earlier ones were counted
			// with the next child's margins.
			if (i == childrenCount - 1) {
				y += lp.bottomMargin;
			}
		}

		int oldHeight = m_totalHeight;
		m_totalHeight = y + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(m_totalHeight, heightMeasureSpec));
		// When the content height changes, the scroll offset and visible range are re-checked so
		// the viewport does not sit past the new end.
		if (oldHeight != m_totalHeight) {
			handleSizeChanged(0, 0, 0, 0);
		}
	}

	/**
	 * Also called directly from onTouchEvent and the drag-scroll handler to re-place children
	 * without a layout request.
	 */
	@Override
	@SuppressLint("DrawAllocation")
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (m_dragInfo.dragState == DragState.DRAGGING
					&& (m_dragInfo.draggedView != child)) {
				LayoutParams dragViewLp =
						(LayoutParams) m_dragInfo.draggedView.getLayoutParams();
				// Children resting above the dragged view slide down by a fraction of its height
				// plus its vertical margins; those below slide up by the same rule.
				if (lp.m_y < dragViewLp.m_y) {
					float percentageOffset =
							offsetPercentageDownDrag(
									lp.m_y,
									child.getMeasuredHeight(),
									m_dragInfo.currentYPosition);
					int spacingExtra = dragViewLp.topMargin + dragViewLp.bottomMargin;
					// Example: dragged height 100 with margins 10 and a fraction of 0.5 shifts
					// this child 55 px from its resting top.
					int newY = (int)(lp.m_y + percentageOffset
							* (m_dragInfo.draggedView.getMeasuredHeight() + spacingExtra));
					// child.layout runs only when the shifted top changes, so children that stay
					// put are not re-laid out on each move.
					if (newY != lp.m_dY) {
						lp.m_dY = newY;
						child.layout(
								lp.m_x + lp.leftMargin,
								lp.m_dY,
								lp.m_x + child.getMeasuredWidth() + lp.leftMargin,
								lp.m_dY + child.getMeasuredHeight());
					}
				} else {
					float percentageOffset =
							offsetPercentageUpDrag(
									lp.m_y,
									child.getMeasuredHeight(),
									m_dragInfo.currentYPosition);
					int spacingExtra = dragViewLp.topMargin + dragViewLp.bottomMargin;
					int newY = (int)(lp.m_y - percentageOffset
							* (m_dragInfo.draggedView.getMeasuredHeight() + spacingExtra));
					if (newY != lp.m_dY) {
						lp.m_dY = newY;
						child.layout(
								lp.m_x + lp.leftMargin,
								lp.m_dY,
								lp.m_x + child.getMeasuredWidth() + lp.leftMargin,
								lp.m_dY + child.getMeasuredHeight());
					}
				}
			} else {
				child.layout(
						lp.m_x + lp.leftMargin,
						lp.m_y,
						lp.m_x + child.getMeasuredWidth() + lp.leftMargin,
						lp.m_y + child.getMeasuredHeight());
			}

			// A child's own handleId overrides the layout-wide one; with both 0 no handle is
			// recorded and the child cannot start a drag.
			int handleId = m_handleId;
			if (lp.handleId > 0) {
				handleId = lp.handleId;
			}
			if (handleId != 0) {
				View handle = child.findViewById(handleId);
				if (handle != null) {
					lp.m_handleView = handle;
					// Bounds are converted into layout content coordinates so findHandle can
					// compare them with scroll-adjusted touch points.
					lp.m_handleBounds = new Rect();
					handle.getDrawingRect(lp.m_handleBounds);
					offsetDescendantRectToMyCoords(handle, lp.m_handleBounds);
				}
			}
		}
		// Runs after positions change so visibility is computed from the current tops.
		updateVisibleViews();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams p) {
		// Only width and height are copied; margins, gravity and handleId from the source params
		// are not carried over.
		return new LayoutParams(p.width, p.height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		handleSizeChanged(w, h, oldw, oldh);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Refreshes visibility, pulls the scroll back when the viewport now reaches past the content
	 * end, and keeps a focused descendant on screen if it overlapped the old viewport.
	 */
	private void handleSizeChanged(int w, int h, int oldw, int oldh) {
		updateVisibleViews();
		if (getScrollY() + getHeight() > m_totalHeight) {
			scrollToBottom();
		}

		View currentFocused = findFocus();
		if (currentFocused != null && this != currentFocused) {
			if (isWithinDeltaOfScreen(currentFocused, 0, oldh)) {
				scrollToChild(currentFocused);
			}
		}
	}

	/**
	 * True when the descendant's rect, grown by delta on both sides, overlaps the band from
	 * getScrollY() to getScrollY() plus height.
	 */
	private boolean isWithinDeltaOfScreen(View descendant, int delta,
			int height) {
		Rect rect = new Rect();
		descendant.getDrawingRect(rect);
		offsetDescendantRectToMyCoords(descendant, rect);

		return rect.bottom + delta >= getScrollY()
				&& rect.top - delta <= getScrollY() + height;
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle,
			boolean immediate) {
		// The rectangle arrives in the child's coordinates and is converted to the layout's before
		// computing the scroll.
		offsetDescendantRectToMyCoords(child, rectangle);
		return scrollToChildRect(rectangle, immediate);
	}

	private boolean scrollToChildRect(Rect rect, boolean immediate) {
		int delta = computeScrollDeltaToGetChildRectOnScreen(rect);
		boolean scroll = delta != 0;
		if (scroll) {
			scrollByLimited(0, delta);
		}

		return scroll;
	}

	/**
	 * Returns the vertical scroll needed to bring rect into the viewport, which is narrowed by the
	 * fading edge length. Example: scrollY 0, height 500, no fading edge, rect 600 to 700 gives
	 * 700 - 500 = 200. A rect taller than the viewport is aligned by its top when below and by its
	 * bottom when above; a rect already inside, or spanning both edges, gives 0.
	 */
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		if (getChildCount() == 0) return 0;

		int height = getHeight();
		int screenTop = getScrollY();
		int screenBottom = screenTop + height;

		int fadingEdge = getVerticalFadingEdgeLength();

		if (rect.top > 0) {
			screenTop += fadingEdge;
		}
		if (rect.bottom < getChildAt(0).getHeight()) {
			screenBottom -= fadingEdge;
		}

		int scrollYDelta = 0;
		if (rect.bottom > screenBottom && rect.top > screenTop) {
			if (rect.height() > height) {
				scrollYDelta += (rect.top - screenTop);
			} else {
				scrollYDelta += (rect.bottom - screenBottom);
			}
		} else if (rect.top < screenTop && rect.bottom < screenBottom) {
			if (rect.height() > height) {
				scrollYDelta -= (screenBottom - rect.bottom);
			} else {
				scrollYDelta -= (screenTop - rect.top);
			}
		}

		return scrollYDelta;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Recorded on every down so a later move can be measured against touch slop.
				m_lastScrollY = (int) ev.getY();
				int handle = findHandle((int) ev.getX(), (int) ev.getY());
				if (handle != -1 && m_dragAndDropEnabled) {
					// Both limits are exclusive: the handle's child index must be strictly between
					// them.
					if ((m_dragTopLimit == -1) || (handle > m_dragTopLimit)) {
						if ((m_dragBottomLimit == -1) || (handle < m_dragBottomLimit)) {
							m_dragInfo.dragState = DragState.DRAGGING;
							m_dragInfo.draggedView = getChildAt(handle);
							int y = translateTouchYToViewCoordinates((int) ev.getY());
							// Offset from the child's resting top to the touch point in content
							// coordinates: with m_y 300, scrollY 100 and touch Y 250 it is 50, so
							// the floating view starts exactly at 300 rather than jumping.
							m_dragInfo.handleOffset = y - ((LayoutParams) getChildAt(handle).getLayoutParams()).m_y;
							m_dragInfo.updateYPosition((int) ev.getY());
							updateDragScrollingIfNecessary((int) ev.getY());
							result = true;
						}
					}
				} else {
					// A down off any handle is stolen only while a fling runs, so onTouchEvent can
					// stop it.
					if (!m_scroller.isFinished()) {
						result = true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A move past touch slop steals the gesture for scrolling the layout.
				if (Math.abs(ev.getY() - m_lastScrollY) > m_touchSlop) {
					m_lastScrollY = (int) ev.getY();
					result = true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				m_lastScrollY = -1;
				break;
		}
		return result;
	}

	/**
	 * Always returns true, so the layout keeps the whole gesture once it receives it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (m_velocityTracker == null) {
			m_velocityTracker = VelocityTracker.obtain();
		}
		m_velocityTracker.addMovement(ev);

		int y;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!m_scroller.isFinished()) {
					m_scroller.forceFinished(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (m_dragInfo.dragState == DragState.DRAGGING) {
					m_dragInfo.updateYPosition((int) ev.getY());
					// Re-places the other children around the new drag position; invalidate then
					// redraws the floating view.
					onLayout(false, getLeft(), getTop(), getRight(), getBottom());
					updateDragScrollingIfNecessary((int) ev.getY());
					invalidate();
				} else {
					// Scroll delta is the inverse of the finger motion: Y going from 400 to 380
					// scrolls the content down by 20.
					y = (int) (m_lastScrollY - ev.getY());
					m_lastScrollY = (int) ev.getY();
					scrollByLimited(0, y);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (m_dragInfo.dragState == DragState.DRAGGING) {
					finishDragAndDrop((int) ev.getY());
				} else {
					// Velocity in pixels per second, capped at the maximum fling speed; it is
					// negated because content moves against the finger, and the fling is bounded
					// to 0..max(0, m_totalHeight - getHeight()).
					m_velocityTracker.computeCurrentVelocity(1000,
							m_maxFlingVelocity);
					y = (int) m_velocityTracker.getYVelocity();
					if (Math.abs(y) > m_minFlingVelocity) {
						m_scroller.fling(getScrollX(), getScrollY(), 0, -y, 0,
								0,
								0,
								Math.max(0, m_totalHeight - getHeight()));
						invalidate();
					}
				}
				m_velocityTracker.recycle();
				m_velocityTracker = null;
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancel during a drag still completes the drop at the last computed drag
				// position.
				if (m_dragInfo.dragState == DragState.DRAGGING) {
					finishDragAndDrop((int) ev.getY());
				} else {
					m_velocityTracker.recycle();
					m_velocityTracker = null;
				}
				break;
		}
		return true;
	}

	private void log(String s) {
		Log.i(DragAndDropLinearLayout.class.getCanonicalName(), s);
	}

	/**
	 * Clamps a relative scroll so scrollY stays within 0..m_totalHeight - getHeight(). Example:
	 * scrollY 900, height 500, total 1500 and y 200 becomes 100. When the content is shorter than
	 * the view, downward scrolls are zeroed.
	 */
	private void scrollByLimited(int x, int y) {
		if (y + getScrollY() < 0) {
			y = -getScrollY();
		} else if (y + getScrollY() + getHeight() > m_totalHeight) {
			if (getHeight() < m_totalHeight) {
				y = m_totalHeight - getHeight() - getScrollY();
			} else {
				y = 0;
			}
		}
		scrollBy(x, y);
		scrollChanged(x, getScrollY());
	}

	/**
	 * Absolute version of the same clamp; a negative y becomes 0.
	 */
	private void scrollToLimited(int x, int y) {
		if (y < 0) {
			y = 0;
		} else if (y > Math.max(0, m_totalHeight - getHeight())) {
			y = Math.max(0, m_totalHeight - getHeight());
		}
		scrollTo(x, y);
		scrollChanged(x, getScrollY());
	}

	private void scrollToBottom() {
		scrollToLimited(0, m_totalHeight - getHeight());
		scrollChanged(0, m_totalHeight - getHeight());
	}

	private void scrollChanged(int x, int y) {
		updateVisibleViews();
		if (m_scrollListener != null) {
			m_scrollListener.onScroll(y);
		}
	}

	/**
	 * Scrollbars measure against the full content height rather than the view height.
	 */
	@Override
	protected int computeVerticalScrollRange() {
		return m_totalHeight;
	}

	/**
	 * Runs during drawing; while the scroller is active it moves to the scroller's clamped
	 * position and invalidates to get the next frame.
	 */
	@Override
	public void computeScroll() {
		if (m_scroller.computeScrollOffset()) {
			scrollToLimited(m_scroller.getCurrX(), m_scroller.getCurrY());
			invalidate();
		}
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		// Focus changes do not scroll the content while a drag is active.
		if (m_dragInfo.dragState != DragState.DRAGGING) {
			scrollToChild(child);
		}
		super.requestChildFocus(child, focused);
	}

	public void setDropListener(IDropListener listener) {
		m_dropListener = listener;
	}

	public void setScrollListener(IScrollListener listener) {
		m_scrollListener = listener;
	}

	public void setVisibilityListener(IVisibilityListener listener) {
		m_visibilityListener = listener;
	}

	public int getFirstVisiblePosition() {
		return m_firstVisiblePosition;
	}

	public int getLastVisiblePosition() {
		return m_lastVisiblePosition;
	}

	public int getHandleId() {
		return m_handleId;
	}

	public void setHandleId(int handleId) {
		this.m_handleId = handleId;
	}

	public void setMinDragScrollSpeed(int minDragScrollSpeed) {
		m_minDragScrollSpeed = minDragScrollSpeed;
	}

	public int getMinDragScrollSpeed() {
		return m_minDragScrollSpeed;
	}

	public void setMaxDragScrollSpeed(int maxDragScrollSpeed) {
		m_maxDragScrollSpeed = maxDragScrollSpeed;
	}

	public int getMaxDragScrollSpeed() {
		return m_maxDragScrollSpeed;
	}

	public void setDragScrollStartPercentage(float dragScrollStartPercentage) {
		m_dragScrollStartPercentage = dragScrollStartPercentage;
	}

	public float getDragScrollStartPercentage() {
		return m_dragScrollStartPercentage;
	}

	public void setDragShiftStartPercentage(float dragShiftStartPercentage) {
		m_dragShiftStartPercentage = dragShiftStartPercentage;
	}

	public float getDragShiftStartPercentage() {
		return m_dragShiftStartPercentage;
	}

	public void setDragShiftEndPercentage(float dragShiftEndPercentage) {
		m_dragShiftEndPercentage = dragShiftEndPercentage;
	}

	public float getDragShiftEndPercentage() {
		return m_dragShiftEndPercentage;
	}

	public void setDragTopLimit(int dragTopLimit) {
		m_dragTopLimit = dragTopLimit;
	}

	public int getDragTopLimit() {
		return m_dragTopLimit;
	}

	public void setDragBottomLimit(int dragBottomLimit) {
		m_dragBottomLimit = dragBottomLimit;
	}

	public int getDragBottomLimit() {
		return m_dragBottomLimit;
	}

	public void enableDragAndDrop(boolean enable) {
		m_dragAndDropEnabled = enable;
	}

	public boolean getEnableDragAndDrop() {
		return m_dragAndDropEnabled;
	}

	/**
	 * getChildAt yields null for an index out of range, and scrollToChildTop then does nothing.
	 */
	public void scrollToChild(final int position) {
		scrollToChildTop(getChildAt(position));
	}

	/**
	 * Stores the first visible index and how far the viewport top reaches into that child as a
	 * fraction: a child at top 200 with height 101 and scrollY 250 gives (250 - 200) / 100 = 0.5.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("superState", super.onSaveInstanceState());
		bundle.putInt("firstVisibleItem", m_firstVisiblePosition);
		if (m_firstVisiblePosition != -1) {
			View child = getChildAt(m_firstVisiblePosition);
			float viewScrollPercentage = fLineTwoPoints(
					getScrollY(),
					child.getTop(),
					0,
					child.getTop() + child.getHeight() - 1,
					1);
			bundle.putFloat("viewScrollPercentage", viewScrollPercentage);
		}
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast expects the Bundle written by onSaveInstanceState.
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getBundle("superState"));
		final int firstVisibleItem = bundle.getInt("firstVisibleItem");
		if (firstVisibleItem != -1 && firstVisibleItem < getChildCount()) {
			final float viewScrollPercentage =
					bundle.getFloat("viewScrollPercentage");
			// Posted so the scroll runs after children are laid out and have positions.
			post(new Runnable() {
				@Override
				public void run() {
					scrollToChildTop(getChildAt(firstVisibleItem));
					// Adds back the saved fraction of the child's height, e.g. 0.5 of a 100 px
					// child scrolls 50 px past its top.
					scrollByLimited(getScrollX(),
							(int) (viewScrollPercentage * getChildAt(firstVisibleItem)
									.getHeight()));
				}
			});
		}
	}

	/**
	 * Uses the smallest scroll that shows the child, through
	 * computeScrollDeltaToGetChildRectOnScreen.
	 */
	private void scrollToChild(final View child) {
		child.getDrawingRect(m_auxRect);
		offsetDescendantRectToMyCoords(child, m_auxRect);
		int scrollDelta = computeScrollDeltaToGetChildRectOnScreen(m_auxRect);
		scrollByLimited(0, scrollDelta);
	}

	private void scrollToChildTop(final View child) {
		if (child != null) {
			child.getDrawingRect(m_auxRect);
			offsetDescendantRectToMyCoords(child, m_auxRect);
			// Scrolls only when the child's top is above the viewport or its bottom reaches the
			// viewport bottom, and then puts its top at the viewport top.
			if (m_auxRect.top >= getScrollY() + getHeight() - m_auxRect.height() ||
					m_auxRect.top < getScrollY()) {
				scrollToLimited(0, m_auxRect.top);
			}
		}
	}

	/**
	 * Top of the bottom-limit child's margin box, or Integer.MAX_VALUE when there is no limit, so
	 * checks against it always pass.
	 */
	private int getDragBottomLimitY() {
		int dragBottomLimitY;
		if (m_dragBottomLimit != -1) {
			LayoutParams lp =
					(LayoutParams) getChildAt(m_dragBottomLimit).getLayoutParams();
			dragBottomLimitY = lp.m_y - lp.topMargin;
		} else {
			dragBottomLimitY = Integer.MAX_VALUE;
		}
		return dragBottomLimitY;
	}

	/**
	 * Bottom of the top-limit child's margin box, or Integer.MIN_VALUE when there is no limit.
	 */
	private int getDragTopLimitY() {
		int dragTopLimitY;
		if (m_dragTopLimit != -1) {
			View child = getChildAt(m_dragTopLimit);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			dragTopLimitY = lp.m_y + child.getHeight() + lp.bottomMargin;
		} else {
			dragTopLimitY = Integer.MIN_VALUE;
		}
		return dragTopLimitY;
	}

	/**
	 * eventY is in view coordinates; inside an edge zone the speed is updated and one message
	 * chain started, outside it the pending chain is removed.
	 */
	private void updateDragScrollingIfNecessary(int eventY) {
		if ((eventY < getHeight() * m_dragScrollStartPercentage)
				|| (eventY > getHeight() * (1 - m_dragScrollStartPercentage))) {
			m_dragInfo.updateScrollSpeed(eventY);
			// The check keeps a single message chain running, so scroll speed does not multiply.
			if (!m_handler.hasMessages(MESSAGE_UPDATE_DRAG_SCROLL)) {
				m_handler.sendEmptyMessage(MESSAGE_UPDATE_DRAG_SCROLL);
			}
		} else {
			if (m_handler.hasMessages(MESSAGE_UPDATE_DRAG_SCROLL)) {
				m_handler.removeMessages(MESSAGE_UPDATE_DRAG_SCROLL);
			}
		}
	}

	/**
	 * Returns the first child whose visible handle contains the touch point in content
	 * coordinates, or -1; a child with no recorded handle bounds is skipped.
	 */
	private int findHandle(int x, int y) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			int translatedX = translateTouchXToViewCoordinates(x);
			int translatedY = translateTouchYToViewCoordinates(y);
			LayoutParams lp = (LayoutParams) (getChildAt(i).getLayoutParams());
			if ((lp.m_handleBounds != null) &&
					(lp.m_handleView.getVisibility() == View.VISIBLE) &&
					(lp.m_handleBounds.contains(translatedX, translatedY))) {
				return i;
			}
		}
		return -1;
	}

	private int translateTouchXToViewCoordinates(int eventX) {
		return getScrollX() + eventX;
	}

	private int translateTouchYToViewCoordinates(int eventY) {
		return getScrollY() + eventY;
	}

	/**
	 * The visible range is contiguous: it runs from the first visible child to the first child
	 * whose successor is not visible.
	 */
	private void updateVisibleViews() {
		int newFirstVisible = findFirstVisibleChild(getScrollY());
		int newLastVisible = -1;
		if (newFirstVisible != -1) {
			for (int i = newFirstVisible; i < getChildCount(); ++i) {
				if (isChildVisible(i, getScrollY())) {
					if (i == getChildCount() - 1 || !isChildVisible(i + 1, getScrollY())) {
						newLastVisible = i;
						break;
					}
				}
			}
		}
		Set<View> newVisibleViews = new HashSet<View>();
		if (newFirstVisible >= 0) {
			for (int i = newFirstVisible; i <= newLastVisible; ++i) {
				newVisibleViews.add(getChildAt(i));
			}
		}

		// Departed views are gathered first and removed afterwards, so m_visibleViews is not
		// changed while being iterated.
		Collection<View> toRemove = new ArrayList<View>();
		for (View view : m_visibleViews) {
			if (!newVisibleViews.contains(view)) {
				toRemove.add(view);
			}
		}
		m_visibleViews.removeAll(toRemove);

		// Iterates a HashSet, so several new children may be reported in any order, not by
		// position.
		for (View view : newVisibleViews) {
			if (!m_visibleViews.contains(view)) {
				m_visibleViews.add(view);
				if (m_visibilityListener != null) {
					m_visibilityListener.childDisplayed(indexOfChild(view));
				}
			}
		}

		m_firstVisiblePosition = newFirstVisible;
		m_lastVisiblePosition = newLastVisible;
	}

	/**
	 * Skips the dragged view, which isChildVisible always reports as visible.
	 */
	private int findFirstVisibleChild(int firstPosition) {
		for (int i = 0; i < getChildCount(); ++i) {
			if (isChildVisible(i, firstPosition)) {
				if (m_dragInfo.dragState != DragState.DRAGGING
						|| getChildAt(i) != m_dragInfo.draggedView) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Uses the shifted tops during a drag and resting tops otherwise; a child counts when its top
	 * is inside the viewport or it straddles the viewport top.
	 */
	private boolean isChildVisible(int index, int firstPosition) {
		if (m_dragInfo.dragState == DragState.DRAGGING
				&& getChildAt(index) == m_dragInfo.draggedView) {
			return true;
		}

		View child = getChildAt(index);
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		int childFirstPosition =
				m_dragInfo.dragState == DragState.DRAGGING ? lp.m_dY : lp.m_y;
		int childLastPosition = childFirstPosition + child.getHeight() - 1;
		return ((childFirstPosition >= firstPosition)
				&& (childFirstPosition < firstPosition + getHeight()))
				|| ((childFirstPosition < firstPosition)
				&& (childLastPosition >= firstPosition));
	}

	/**
	 * Turns the final drag position into an index. Dragged above its resting top, it finds the
	 * nearest child above that is not fully shifted (fraction below 1) and inserts just under it;
	 * otherwise the nearest such child below and inserts just above it. Example: from index 2,
	 * child 3 at 1 and child 4 at 0.3 gives a reinsert at 3, between them. If no neighbour moved,
	 * the view returns to its old index and the listener gets equal positions.
	 */
	private void finishDragAndDrop(int eventY) {
		try {
			LayoutParams lp = (LayoutParams) m_dragInfo.draggedView.getLayoutParams();
			int fromPosition = indexOfChild(m_dragInfo.draggedView);
			int childCount = getChildCount();
			if (fromPosition == -1) {
				return;
			}
			// currentYPosition and m_y are both content-coordinate tops, so this tells whether the
			// view ended above its resting place.
			if (m_dragInfo.currentYPosition < lp.m_y) {
				int firstUnmovedPosition = -1;
				for (int i = fromPosition - 1; i >= 0; --i) {
					View child = getChildAt(i);
					int y = ((LayoutParams) child.getLayoutParams()).m_y;
					float percentageOffset = offsetPercentageDownDrag(
							y,
							child.getHeight(),
							m_dragInfo.currentYPosition);
					if (percentageOffset < 1) {
						firstUnmovedPosition = i;
						break;
					}
				}
				// Removing first shifts later indices down by one, which the insertion indices
				// below already account for.
				removeViewAt(fromPosition);
				addView(m_dragInfo.draggedView, firstUnmovedPosition + 1);
				if (m_dropListener != null) {
					m_dropListener.dropPerformed(fromPosition, firstUnmovedPosition + 1);
				}
			} else {
				int firstUnmovedPosition = childCount;
				for (int i = fromPosition + 1; i < childCount; ++i) {
					View child = getChildAt(i);
					int y = ((LayoutParams) child.getLayoutParams()).m_y;
					float percentageOffset = offsetPercentageUpDrag(
							y,
							child.getHeight(),
							m_dragInfo.currentYPosition);
					if (percentageOffset < 1) {
						firstUnmovedPosition = i;
						break;
					}
				}
				removeViewAt(fromPosition);
				addView(m_dragInfo.draggedView, firstUnmovedPosition - 1);
				if (m_dropListener != null) {
					m_dropListener.dropPerformed(fromPosition, firstUnmovedPosition - 1);
				}
			}
		} finally {
			// The finally block runs even after the early return, so drag state, focus and the
			// scroll loop are always reset.
			m_dragInfo.draggedView.requestFocus();
			if (!m_dragInfo.draggedView.hasFocus()) {
				requestFocus();
			}
			m_dragInfo.dragState = DragState.NO_DRAG;
			m_dragInfo.draggedView = null;
			m_handler.removeMessages(MESSAGE_UPDATE_DRAG_SCROLL);
			// A full layout recomputes every m_y for the new child order.
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Measures how far the dragged view's bottom has entered a child below: with height 100 and
	 * the default shift percentages, 50 px gives 0, 85 px gives 1 and 67.5 px gives 0.5.
	 */
	private float offsetPercentageUpDrag(int viewY, int viewH, int dragY) {
		return limitBetween0And1((m_dragInfo.draggedView.getHeight() + dragY - viewY - m_dragShiftStartPercentage * viewH)
				/ (viewH * (m_dragShiftEndPercentage - m_dragShiftStartPercentage)));
	}

	/**
	 * For a child above, the result is 1 when the dragged top is at half its height and falls to 0
	 * at 85 percent of its height with the defaults.
	 */
	private float offsetPercentageDownDrag(int viewY, int viewH, int dragY) {
		return limitBetween0And1(1 - ((dragY - viewY - m_dragShiftStartPercentage * viewH)
				/ (viewH * (m_dragShiftEndPercentage - m_dragShiftStartPercentage))));
	}

	/**
	 * Value at x on the straight line through (x0, y0) and (x1, y1).
	 */
	private float fLineTwoPoints(float x, float x0, float y0, float x1, float y1) {
		return ((y1 - y0) * x + y0 * x1 - x0 * y1) / (x1 - x0);
	}

	private float limitBetween0And1(float f) {
		return Math.min(1, Math.max(0, f));
	}

	/**
	 * Drag state shared by touch handling, layout, drawing and the scroll handler.
	 */
	private class DragInfo {
		public View draggedView;
		/**
		 * Top of the floating view in content coordinates.
		 */
		public int currentYPosition;
		/**
		 * Signed pixels per handler message; negative scrolls up.
		 */
		public int dragScrollSpeed;
		/**
		 * Replayed by the handler after each auto-scroll so the floating view follows the content
		 * under a still finger.
		 */
		public int lastKnownTouchEventY;
		public DragState dragState = DragState.NO_DRAG;
		public int handleOffset;

		/**
		 * Converts the touch to a content-coordinate top minus handleOffset, then clamps it below
		 * the top-limit child and above the bottom-limit child.
		 */
		public void updateYPosition(int eventY) {
			lastKnownTouchEventY = eventY;
			currentYPosition = -handleOffset + translateTouchYToViewCoordinates(eventY);
			if (m_dragTopLimit != -1) {
				int topLimitY = getDragTopLimitY();
				if (currentYPosition < topLimitY) {
					currentYPosition = topLimitY;
				}
			}
			if (m_dragBottomLimit != -1) {
				int bottomLimitY = getDragBottomLimitY();
				if (currentYPosition + m_dragInfo.draggedView.getHeight() > bottomLimitY) {
					currentYPosition = bottomLimitY - m_dragInfo.draggedView.getHeight();
				}
			}
		}

		/**
		 * Speed grows linearly from min at the inner edge of a zone to max at the layout edge,
		 * then is clamped. Example: height 1000, zone 0.1, speeds 5 to 30: eventY 50 gives about
		 * -17, eventY 950 gives about 17.
		 */
		public void updateScrollSpeed(int eventY) {
			if (eventY < getHeight() * m_dragScrollStartPercentage) {
				dragScrollSpeed = (int)
						(-eventY * (m_maxDragScrollSpeed - m_minDragScrollSpeed)
								/ (getHeight() * m_dragScrollStartPercentage)
								+ m_maxDragScrollSpeed);
				dragScrollSpeed = Math.max(
						Math.min(dragScrollSpeed, m_maxDragScrollSpeed),
						m_minDragScrollSpeed);
				dragScrollSpeed = -dragScrollSpeed;
			} else if (eventY > getHeight() * (1 - m_dragScrollStartPercentage)) {
				dragScrollSpeed = (int)
						(((m_maxDragScrollSpeed - m_minDragScrollSpeed) * eventY
								+ getHeight()
								* (m_minDragScrollSpeed
								- m_maxDragScrollSpeed * (1 - m_dragScrollStartPercentage)))
								/ (getHeight() * m_dragScrollStartPercentage));
				dragScrollSpeed = Math.max(
						Math.min(dragScrollSpeed, m_maxDragScrollSpeed),
						m_minDragScrollSpeed);
			}
		}
	}

	/**
	 * Each message moves the layout one auto-scroll step and posts the next with no delay, so the
	 * loop repeats on each looper pass until removed or the floating view reaches a limit.
	 */
	private class InternalHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_UPDATE_DRAG_SCROLL:
					if (m_dragInfo.currentYPosition > getDragTopLimitY()
							&& m_dragInfo.currentYPosition + m_dragInfo.draggedView.getHeight()
							< getDragBottomLimitY()) {
						// Re-lays out the children, scrolls by the current speed, then re-derives
						// the drag position from the last touch so it follows the content.
						onLayout(false, getLeft(), getTop(), getRight(), getBottom());
						scrollByLimited(0, m_dragInfo.dragScrollSpeed);
						m_dragInfo.updateYPosition(m_dragInfo.lastKnownTouchEventY);
						m_handler.sendEmptyMessage(MESSAGE_UPDATE_DRAG_SCROLL);
					}
					break;
			}
		}
	}
}
