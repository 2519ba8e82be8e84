/*
 * Base class for popup content views: a RelativeLayout whose subclasses must supply a dismissal
 * hook, with the three usual view constructors chaining down to the full one.
 */
package com.renlenix.utils.popups;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class PopupLayoutBase extends RelativeLayout {

    public interface PopupClickListener {
        void itemSelected(String text);
    }

    public abstract void onPopUpDimsiss();

    public PopupLayoutBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PopupLayoutBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupLayoutBase(Context context) {
        this(context, null);
    }
}
