/*
 * Shows one labeled field made of a title label, a value text with hint, a right-arrow view and a
 * separator. The constructor inflates the layout, caches the four views and applies title, hint,
 * text, edit hint, separator and enabled state from styleable attributes. Setters return this so
 * they can be chained; setEnabled keeps the inherited void return, so it must come last, and it
 * also shows or hides the arrow.
 */
package com.renlenix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;

public class CloudItemDetailField extends LinearLayout {

    public CloudItemDetailField(Context context) {
        this(context, null);
    }

    public CloudItemDetailField(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudItemDetailField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        inflate(context, R.layout.cloud_item_detail_field, this);

        setOrientation(LinearLayout.VERTICAL);

        m_labelView = (TextView) findViewById(R.id.label);
        m_valueView = (TextView) findViewById(R.id.value);
        m_rArrowView = findViewById(R.id.rArrow);
        m_separatorView = findViewById(R.id.separator);

        // Defaults when an attribute is absent: separator shown and enabled false, so the arrow
        // starts hidden.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CloudItemDetailField, defStyle, 0);

        // Attribute indices within R.styleable.CloudItemDetailField
        setTitle(a.getText(3))
            .setHint(a.getText(2))
            .setText(a.getText(1))
            .setEditHint(a.getText(5))
            .setDisplaySeparator(a.getBoolean(6, true))
            .setEnabled(a.getBoolean(0, false));

        a.recycle();
    }

    public CharSequence getTitle() {
        return m_labelView.getText();
    }

    public CloudItemDetailField setTitle(CharSequence title) {
        m_labelView.setText(title);
        return this;
    }

    public CharSequence getHint() {
        return m_valueView.getHint();
    }

    public CloudItemDetailField setHint(CharSequence hint) {
        m_valueView.setHint(hint);
        return this;
    }

    public CharSequence getText() {
        return m_valueView.getText();
    }

    public CloudItemDetailField setText(CharSequence text) {
        m_valueView.setText(text);
        return this;
    }

    /**
     * Only stored and returned; no view in this class displays the edit hint.
     */
    public CharSequence getEditHint() {
        return m_editHint;
    }

    public CloudItemDetailField setEditHint(CharSequence editHint) {
        m_editHint = editHint;
        return this;
    }

    public int getInputType() {
        return m_valueView.getInputType();
    }

    public CloudItemDetailField setInputType(int inputType) {
        m_valueView.setInputType(inputType);
        return this;
    }

    /**
     * Shows the arrow only when enabled; INVISIBLE keeps the arrow's space in the layout.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        m_rArrowView.setVisibility(enabled ?  View.VISIBLE : View.INVISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the separator's space reserved.
     */
    public CloudItemDetailField setDisplaySeparator(boolean displaySeparator) {
        m_separatorView.setVisibility(displaySeparator ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /**
     * GONE takes the whole field out of layout, unlike the arrow and separator, which only turn
     * invisible.
     */
    public CloudItemDetailField setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * The value text and the arrow take separate click listeners, so a tap on each can act
     * differently.
     */
    public CloudItemDetailField setOnValueFieldClickListener(OnClickListener l) {
        m_valueView.setOnClickListener(l);
        return this;
    }

    public CloudItemDetailField setOnRArrowButtonClickListener(OnClickListener l) {
        m_rArrowView.setOnClickListener(l);
        return this;
    }

    private TextView m_labelView;
    private TextView m_valueView;
    private View m_rArrowView;
    private View m_separatorView;
    /**
     * Set from attribute index 5 in the constructor and held for callers.
     */
    private CharSequence m_editHint;
}
