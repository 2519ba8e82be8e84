/*
 * Wraps a popup layout in a PopupWindow and shows it at one of several spots. Every show method
 * builds its window through buildPopupWindow. That sets full width, content height, focus, outside
 * touch, the popup animation and an optional dismiss listener, so the show methods differ only in
 * placement. Two of them return the window, so the caller can close it later.
 */
package com.renlenix.utils.popups;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renlenix.spotbroslib.R;

public class PopupWindowHelper {


    /**
     * Context used to create each new PopupWindow.
     */
    private Context m_context;

    public PopupWindowHelper(Context context) {
        m_context = context;
    }

    public PopupWindowHelper(Context context, boolean closeOnItemSelected) {
        this(context);
    }

    public void showAnchoredToView(View anchorView, PopupLayoutBase layout, PopupWindow.OnDismissListener dismissListener) {
        PopupWindow window = buildPopupWindow(layout, anchorView, dismissListener);
        // Appears just below the anchor's bottom-left corner.
        window.showAsDropDown(anchorView);
    }

    public void showUnderView(View view, PopupLayoutBase layout, PopupWindow.OnDismissListener dismissListener) {

        int[] viewCoord = new int[2];
        // Index 1 is the view's top edge on screen; e.g. a view at y=100 with height 48 gives
        // y=148.
        view.getLocationOnScreen(viewCoord);
        // This is the view's bottom edge on screen, so the popup's top lines up with it.
        int y = viewCoord[1] + view.getHeight();

        // An IllegalStateException from building or showing is caught, so the call then shows
        // nothing and returns normally.
        try {
            PopupWindow window = buildPopupWindow(layout, null, dismissListener);
            // Gravity.TOP with offset y puts the popup's top y pixels down from the top of the
            // window holding view.
            window.showAtLocation(view, Gravity.TOP,0, y);
        } catch (IllegalStateException ign) {
        }
    }
    
    public PopupWindow showAtTopOfActivity(View view, PopupLayoutBase layout, int yDiff, int xMargin,
    		PopupWindow.OnDismissListener dismissListener, View.OnTouchListener touchListener) {
    	int[] viewCoord = new int[2];
        view.getLocationOnScreen(viewCoord);
    	PopupWindow window = buildPopupWindow(layout, null, dismissListener);
    	// The interceptor sees touches sent to the popup before its content does.
    	window.setTouchInterceptor(touchListener);
    	// Drops down below view, moved yDiff pixels vertically.
    	window.showAsDropDown(view, 0, yDiff);
    	return window;
    }

    public PopupWindow showAsDropDown(Activity activity, 
    		PopupLayoutBase layout, View parent, PopupWindow.OnDismissListener dismissListener) {
    	PopupWindow window = 
                buildPopupWindow(layout, parent, dismissListener);
        window.showAsDropDown(parent, 0, 0);
        return window;
    }

    private PopupWindow buildPopupWindow(PopupLayoutBase layout, View parent,
                                                   PopupWindow.OnDismissListener dismissListener) {
        PopupWindow popupWindow = new PopupWindow(m_context);
        // The popup never asks for the soft keyboard.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        popupWindow.setContentView(layout);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Always spans the full width; height follows the layout's content.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        // A focusable popup gets key events, so Back closes it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimationPopup);
        if (dismissListener != null) {
            popupWindow.setOnDismissListener(dismissListener);
        }
        return popupWindow;
    }
}
