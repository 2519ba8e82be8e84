/*
 * A horizontal, centred button-like row with a label and an icon on its right, inflated from a
 * fixed layout over a fixed selectable background. The label comes from the view's styled
 * attributes and can be changed later, while the icon shows only while a bitmap is set.
 */
package com.renlenix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;

public class TransparentButtonWithRightIcon extends LinearLayout {

	private TextView m_textView;
	private ImageView m_iconView;

	public TransparentButtonWithRightIcon(Context context) {
		this(context, null);
	}

	public TransparentButtonWithRightIcon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TransparentButtonWithRightIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.selectable_background_lightactionbar);
		inflate(context, R.layout.transparent_button_with_right_icon, this);

		m_textView = (TextView) findViewById(R.id.text);
		m_iconView = (ImageView) findViewById(R.id.icon);
		
		// defStyle is passed on here, though the superclass constructor receives only attrs.
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TransparentButtonWithRightIcon,
				defStyle, 0);
		// styleable index 0: button text
		String text = ta.getString(0);
		m_textView.setText(text);
		ta.recycle();

	}

	@Override
	public void setEnabled(boolean enabled) {
		// Also passed to the label so its colours can show the disabled state.
		super.setEnabled(enabled);
		m_textView.setEnabled(enabled);
	}

	public CharSequence getText() {
		return m_textView.getText();
	}

	public void setText(CharSequence text) {
		m_textView.setText(text);
	}

	public boolean isIconVisible() {
		return (m_iconView.getVisibility() == VISIBLE);
	}

	/**
	 * A null bitmap hides the icon, leaving the previous image in place but not shown.
	 */
	public void setIcon(Bitmap bitmap) {
		if (bitmap != null) {
			m_iconView.setImageBitmap(bitmap);
			m_iconView.setVisibility(VISIBLE);	
		} else
			m_iconView.setVisibility(GONE);
	}
}
