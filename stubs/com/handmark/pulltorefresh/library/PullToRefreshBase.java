// Stand-in for the pull-to-refresh library's base view (library not served on Maven Central) - a
// vertical layout with a header above the refreshable view; pulling down from the top past the
// threshold shows a spinner in the header and calls the refresh listener until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START,
        DISABLED
    }

    public interface OnRefreshListener<V extends AbsListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T m_refreshableView;
    private final FrameLayout m_header;
    private final int m_headerHeight;
    private final int m_touchSlop;
    private Mode m_mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> m_onRefreshListener;
    private boolean m_bRefreshing;
    private boolean m_bPulling;
    private float m_downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        m_headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        m_header = new FrameLayout(context);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        m_header.addView(spinner, new FrameLayout.LayoutParams(m_headerHeight * 2 / 3, m_headerHeight * 2 / 3,
                Gravity.CENTER));
        addView(m_header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        // the inner view takes the layout's attributes (columns, dividers, padding...) but not
        // its id or visibility, which stay on this view
        m_refreshableView = createRefreshableView(context, attrs);
        m_refreshableView.setId(View.NO_ID);
        m_refreshableView.setVisibility(View.VISIBLE);
        setPadding(0, 0, 0, 0);
        addView(m_refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return m_refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        m_onRefreshListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        m_refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        m_refreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        m_refreshableView.setOnScrollListener(listener);
    }

    public void setMode(Mode mode) {
        m_mode = mode;
    }

    public void onRefreshComplete() {
        m_bRefreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        m_header.getLayoutParams().height = height;
        m_header.requestLayout();
    }

    /** The list is at its top when nothing is scrolled above the first row. */
    private boolean isReadyForPull() {
        AbsListView list = m_refreshableView;
        if (list.getCount() == 0 || list.getChildCount() == 0)
            return true;
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (m_mode == Mode.DISABLED || m_bRefreshing)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_downY = ev.getY();
                m_bPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - m_downY > m_touchSlop && isReadyForPull())
                    m_bPulling = true;
                break;
            default:
                break;
        }
        return m_bPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (m_mode == Mode.DISABLED || m_bRefreshing)
            return false;
        int pulled = (int) Math.max(0, (ev.getY() - m_downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // reached when the inner view leaves the touch alone, e.g. an empty list
                m_downY = ev.getY();
                m_bPulling = false;
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!m_bPulling && ev.getY() - m_downY > m_touchSlop && isReadyForPull())
                    m_bPulling = true;
                if (m_bPulling)
                    setHeaderHeight(Math.min(pulled, m_headerHeight * 2));
                return true;
            case MotionEvent.ACTION_UP:
                if (m_bPulling && pulled >= m_headerHeight) {
                    m_bRefreshing = true;
                    setHeaderHeight(m_headerHeight);
                    if (m_onRefreshListener != null)
                        m_onRefreshListener.onRefresh(this);
                } else {
                    setHeaderHeight(0);
                }
                m_bPulling = false;
                return true;
            default:
                m_bPulling = false;
                setHeaderHeight(0);
                return true;
        }
    }
}
