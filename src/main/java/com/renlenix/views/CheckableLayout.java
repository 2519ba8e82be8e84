/*
 * Builds a row that pairs a caller-supplied view with a non-interactive check box or radio button
 * and exposes the pair as one Checkable. Every constructor ends in the three-argument one, which
 * inflates the row and reads two button style ids and a mode from the styleable attributes.
 * m_checked holds the checked state: each setter that changes mode or style rebuilds the button
 * through addAndSetCheckableItem and copies m_checked onto it. setChecked and toggle update the
 * current button first and then m_checked, and the flag is kept across instance-state save and
 * restore in a Bundle.
 */
package com.renlenix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.renlenix.spotbroslib.R;

public class CheckableLayout extends LinearLayout implements Checkable {

    /**
     * The three-argument constructor does not build the button, so this path builds it afterwards;
     * with a null attribute set the mode attribute reads as its default 0, giving a check box.
     */
    public CheckableLayout(Context context) {
        this(context, null);

        addAndSetCheckableItem();
    }

    public CheckableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyle is passed to obtainStyledAttributes as the default style; styleable indices 0 and 1
     * are the check box and radio button style ids, where 0 means none.
     */
    public CheckableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        inflate(context, R.layout.checkable_layout, this);

        // Holds the custom view at index 0 and the button after it; setCheckableView,
        // getCheckableView and addAndSetCheckableItem all work on this container's children.
        m_checkLinearLayout = (LinearLayout)findViewById(R.id.checkBoxLinearLayout);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableLayout, defStyle, 0);
        m_checkBoxStyle = a.getResourceId(0, 0);
        m_radiobuttonStyle = a.getResourceId(1, 0);

        // 0 selects a check box, anything else a radio button
        int checkMode = a.getInt(2, 0);
        if (checkMode == 0) {
            m_checkMode = CheckMode.CHECK_BOX;
        } else {
            m_checkMode = CheckMode.RADIO_BUTTON;
        }

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Recycled only after all three reads; the TypedArray must not be read after this.
        a.recycle();
    }

    /**
     * A child count of exactly 2 is read as custom view plus button, so the old view at index 0 is
     * removed first; with one child nothing is removed. A null view only clears, and null
     * layoutParams fall back to getDefaultLayoutParams. Inserting at 0 keeps the view ahead of the
     * button, which is appended at the end.
     */
    public void setCheckableView(View view, LayoutParams layoutParams) {
        if (m_checkLinearLayout.getChildCount() == 2)
            m_checkLinearLayout.removeViewAt(0);

        if (view != null)
            m_checkLinearLayout.addView(view, 0, (layoutParams == null) ? getDefaultLayoutParams() : layoutParams);
    }

    public void setCheckableView(View view) {
        setCheckableView(view, getDefaultLayoutParams());
    }

    /**
     * Returns index 0 only when the container has two children, otherwise null.
     */
    public View getCheckableView() {
        View view = null;

        if (m_checkLinearLayout.getChildCount() == 2)
            view = m_checkLinearLayout.getChildAt(0);

        return view;
    }

    /**
     * Each of these three setters stores its value and rebuilds the button at once, so the change
     * shows immediately and the checked state carries over.
     */
    public void setCheckItemMode(CheckMode mode) {
        m_checkMode = mode;
        addAndSetCheckableItem();
    }

    public void setCheckBoxStyle(int checkBoxStyle) {
        m_checkBoxStyle = checkBoxStyle;
        addAndSetCheckableItem();
    }

    public void setRadioButtonStyle(int radioButtonStyle) {
        m_radiobuttonStyle = radioButtonStyle;
        addAndSetCheckableItem();
    }

    /**
     * GONE also frees the separator's space in the layout.
     */
    public void showSeparator(boolean showIt) {
        findViewById(R.id.bottomSeparatorView).setVisibility(showIt ? View.VISIBLE : View.GONE);
    }

    /**
     * Zero width with weight 1 sizes the view from the leftover width of a horizontal container
     * rather than from its own measure.
     */
    private LayoutParams getDefaultLayoutParams() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
    }

    /**
     * Builds a fresh button for m_checkMode, removes any earlier check box or radio button,
     * appends the new one and copies m_checked onto it. Clicks and focus are turned off, so
     * touches reach the surrounding row and the state changes only through setChecked or toggle.
     */
    private void addAndSetCheckableItem() {
        if (m_checkMode == CheckMode.CHECK_BOX) {
            final CheckBox checkBox;

            // Style 0 uses the plain constructor; any other value goes in as the third constructor
            // argument.
            if (m_checkBoxStyle == 0)
                checkBox = new CheckBox(getContext());
            else
                checkBox = new CheckBox(getContext(), null, m_checkBoxStyle);

            checkBox.setClickable(false);
            checkBox.setFocusable(false);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;

            // The previous button, whichever mode built it, is replaced so that only one
            // control follows the custom view.
            if (m_checkBox != null)
                m_checkLinearLayout.removeView(m_checkBox);
            if (m_radioButton != null)
                m_checkLinearLayout.removeView(m_radioButton);

            m_checkLinearLayout.addView(checkBox, layoutParams);

            m_checkBox = checkBox;
            m_checkBox.setChecked(m_checked);
        } else {
            final RadioButton radioButton;

            if (m_radiobuttonStyle == 0)
                radioButton = new RadioButton(getContext());
            else
                radioButton = new RadioButton(getContext(), null, m_radiobuttonStyle);

            radioButton.setClickable(false);
            radioButton.setFocusable(false);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;

            if (m_checkBox != null)
                m_checkLinearLayout.removeView(m_checkBox);
            if (m_radioButton != null)
                m_checkLinearLayout.removeView(m_radioButton);

            m_checkLinearLayout.addView(radioButton, layoutParams);

            m_radioButton = radioButton;
            m_radioButton.setChecked(m_checked);
        }
    }

    /**
     * Wraps the parent's state and m_checked in a Bundle under two fixed keys that
     * onRestoreInstanceState reads back.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        final Bundle ss = new Bundle();
        ss.putParcelable("superState", superState);
        ss.putBoolean("checkedState", m_checked);

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast requires a state produced by onSaveInstanceState above; any other Parcelable
        // throws ClassCastException.
        final Bundle ss = (Bundle) state;
        super.onRestoreInstanceState(ss.getParcelable("superState"));

        m_checked = ss.getBoolean("checkedState");

        // Applies the restored flag to the current mode's button if one exists; otherwise it waits
        // in m_checked for the next rebuild.
        if (m_checkMode == CheckMode.CHECK_BOX) {
            if (m_checkBox != null)
                m_checkBox.setChecked(m_checked);
        } else if (m_radioButton != null) {
            m_radioButton.setChecked(m_checked);
        }
    }

    // Checkable
    @Override
    public void setChecked(boolean checked) {
        // The button changes before m_checked, so a listener on the check box runs while isChecked
        // still returns the old value.
        if (m_checkMode == CheckMode.CHECK_BOX)
            m_checkBox.setChecked(checked);
        else
            m_radioButton.setChecked(checked);

        m_checked = checked;
    }

    @Override
    public boolean isChecked() {
        return m_checked;
    }

    @Override
    public void toggle() {
        // RadioButton.toggle does nothing once checked, so the radio branch sets the inverse
        // directly: with m_checked true it calls setChecked(false), then m_checked becomes false.
        if (m_checkMode == CheckMode.CHECK_BOX)
            m_checkBox.toggle();
        else
            m_radioButton.setChecked(!m_checked);

        m_checked = !m_checked;
    }

    /**
     * Attaches only to the check box held at call time; in radio mode the listener is attached
     * nowhere.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
        if (m_checkBox != null)
            m_checkBox.setOnCheckedChangeListener(l);
    }

    /**
     * Chooses which of m_checkBox and m_radioButton the Checkable methods touch.
     */
    private CheckMode m_checkMode;
    /**
     * The checked state that isChecked returns, that each new button is given and that is saved
     * with instance state.
     */
    private boolean m_checked;
    private CheckBox m_checkBox;
    private RadioButton m_radioButton;
    /**
     * Style ids for the two button kinds; 0 means the plain constructor.
     */
    private int m_checkBoxStyle;
    private int m_radiobuttonStyle;
    private LinearLayout m_checkLinearLayout;

    public enum CheckMode {
        RADIO_BUTTON,
        CHECK_BOX
    }
}
