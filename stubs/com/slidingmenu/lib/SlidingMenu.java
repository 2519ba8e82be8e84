// Stand-in for the SlidingMenu library (library not served on Maven Central) - a left menu and a
// right panel lying behind the content, which slides aside to show one of them.
package com.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private static final int SHOWING_CONTENT = 0;
    private static final int SHOWING_MENU = 1;
    private static final int SHOWING_SECONDARY = 2;
    private static final long ANIMATION_MS = 250;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout m_menuFrame;
    private final FrameLayout m_secondaryFrame;
    private final FrameLayout m_contentFrame;
    private int m_mode = LEFT;
    private int m_touchModeAbove = TOUCHMODE_FULLSCREEN;
    private int m_showing = SHOWING_CONTENT;
    private int m_behindOffset;
    private OnOpenedListener m_openedListener;
    private OnClosedListener m_closedListener;

    // drag state
    private final int m_touchSlop;
    private float m_downX;
    private float m_downY;
    private float m_downTranslation;
    private boolean m_bDragging;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_behindOffset = (int) (60 * context.getResources().getDisplayMetrics().density);
        m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        m_menuFrame = new FrameLayout(context);
        m_secondaryFrame = new FrameLayout(context);
        m_contentFrame = new FrameLayout(context);
        addView(m_menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(m_secondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.END));
        addView(m_contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        m_menuFrame.setVisibility(View.INVISIBLE);
        m_secondaryFrame.setVisibility(View.INVISIBLE);
    }

    public void setContent(View view) {
        setFrameChild(m_contentFrame, view);
    }

    public void setMenu(View view) {
        setFrameChild(m_menuFrame, view);
    }

    public void setSecondaryMenu(View view) {
        setFrameChild(m_secondaryFrame, view);
    }

    public void setSecondaryMenu(int layoutRes) {
        setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layoutRes, m_secondaryFrame, false));
    }

    private static void setFrameChild(ViewGroup frame, View view) {
        frame.removeAllViews();
        if (view != null)
            frame.addView(view);
    }

    public void setMode(int mode) {
        m_mode = mode;
        if (mode == LEFT && m_showing == SHOWING_SECONDARY)
            showContent(false);
    }

    public void setTouchModeAbove(int touchMode) {
        m_touchModeAbove = touchMode;
    }

    /** Width of the content strip left visible beside an open menu. */
    public void setBehindOffset(int offset) {
        m_behindOffset = offset;
        requestLayout();
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        m_openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        m_closedListener = listener;
    }

    /** True while either menu is open. */
    public boolean isMenuShowing() {
        return m_showing != SHOWING_CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return m_showing == SHOWING_SECONDARY;
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        slideTo(SHOWING_MENU, animate);
    }

    public void showSecondaryMenu() {
        showSecondaryMenu(true);
    }

    public void showSecondaryMenu(boolean animate) {
        if (m_mode == LEFT_RIGHT)
            slideTo(SHOWING_SECONDARY, animate);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        slideTo(SHOWING_CONTENT, animate);
    }

    public void toggle() {
        if (isMenuShowing())
            showContent();
        else
            showMenu();
    }

    private int menuWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - m_behindOffset);
    }

    private float targetTranslation(int showing) {
        if (showing == SHOWING_MENU)
            return menuWidth();
        if (showing == SHOWING_SECONDARY)
            return -menuWidth();
        return 0;
    }

    private void slideTo(final int showing, boolean animate) {
        final int previous = m_showing;
        m_showing = showing;
        if (showing != SHOWING_CONTENT) {
            m_menuFrame.setVisibility(showing == SHOWING_MENU ? View.VISIBLE : View.INVISIBLE);
            m_secondaryFrame.setVisibility(showing == SHOWING_SECONDARY ? View.VISIBLE : View.INVISIBLE);
        }
        final boolean bChanged = previous != showing
                || m_contentFrame.getTranslationX() != targetTranslation(showing);
        Runnable end = new Runnable() {
            @Override
            public void run() {
                if (m_showing != showing)
                    return;
                if (showing == SHOWING_CONTENT) {
                    m_menuFrame.setVisibility(View.INVISIBLE);
                    m_secondaryFrame.setVisibility(View.INVISIBLE);
                }
                if (!bChanged)
                    return;
                if (showing == SHOWING_CONTENT) {
                    if (m_closedListener != null)
                        m_closedListener.onClosed();
                } else if (m_openedListener != null) {
                    m_openedListener.onOpened();
                }
            }
        };
        m_contentFrame.animate().cancel();
        if (animate) {
            m_contentFrame.animate().translationX(targetTranslation(showing)).setDuration(ANIMATION_MS)
                    .withEndAction(end);
        } else {
            m_contentFrame.setTranslationX(targetTranslation(showing));
            end.run();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // the open menu's width follows the view's width
        if (changed && !m_bDragging)
            m_contentFrame.setTranslationX(targetTranslation(m_showing));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - m_behindOffset;
        m_menuFrame.getLayoutParams().width = Math.max(0, width);
        m_secondaryFrame.getLayoutParams().width = Math.max(0, width);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean touchOnContent(float x) {
        float left = m_contentFrame.getLeft() + m_contentFrame.getTranslationX();
        return x >= left && x < left + m_contentFrame.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_downX = ev.getX();
                m_downY = ev.getY();
                m_downTranslation = m_contentFrame.getTranslationX();
                m_bDragging = false;
                // a tap on the visible strip of content closes an open menu
                return isMenuShowing() && touchOnContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                if (canDrag() && Math.abs(ev.getX() - m_downX) > m_touchSlop
                        && Math.abs(ev.getX() - m_downX) > Math.abs(ev.getY() - m_downY)) {
                    m_bDragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean canDrag() {
        return isMenuShowing() || m_touchModeAbove != TOUCHMODE_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - m_downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return isMenuShowing() || canDrag();
            case MotionEvent.ACTION_MOVE:
                if (!m_bDragging && canDrag() && Math.abs(dx) > m_touchSlop)
                    m_bDragging = true;
                if (m_bDragging) {
                    float min = m_mode == LEFT_RIGHT ? -menuWidth() : 0;
                    float t = Math.max(min, Math.min(menuWidth(), m_downTranslation + dx));
                    m_contentFrame.setTranslationX(t);
                    (t > 0 ? m_menuFrame : m_secondaryFrame).setVisibility(View.VISIBLE);
                    (t > 0 ? m_secondaryFrame : m_menuFrame).setVisibility(View.INVISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (m_bDragging) {
                    float t = m_contentFrame.getTranslationX();
                    m_bDragging = false;
                    if (t > menuWidth() / 2f)
                        slideTo(SHOWING_MENU, true);
                    else if (t < -menuWidth() / 2f)
                        slideTo(SHOWING_SECONDARY, true);
                    else
                        showContent();
                } else if (isMenuShowing()) {
                    showContent();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                m_bDragging = false;
                slideTo(m_showing, true);
                return true;
            default:
                return true;
        }
    }
}
