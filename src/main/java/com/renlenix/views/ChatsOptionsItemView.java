/*
 * A check box item from InvertedCheckBox whose option setter just hides the inherited check box.
 */
package com.renlenix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ChatsOptionsItemView extends InvertedCheckBox
{
    public final static int							CHECKBOX_ENABLED = 0;
    public final static int							CHECKBOX_DISABLED = 1;

    public ChatsOptionsItemView(Context context)
    {
        super(context);
    }

    public ChatsOptionsItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ChatsOptionsItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
    }

    /**
     * Returns this so calls can be chained; the check box ends up hidden.
     */
    public ChatsOptionsItemView setOptions(int nOptions)
    {
    	setDisplayCheckBox(false);
        return (this);
    }

    public ChatsOptionsItemView setDisplayCheckBox(boolean bDisplay)
    {
        // INVISIBLE keeps the box's space, so hiding it doesn't shift the rest of the item.
        m_checkBox.setVisibility(bDisplay ? View.VISIBLE : View.INVISIBLE);
        return (this);
    }
}
