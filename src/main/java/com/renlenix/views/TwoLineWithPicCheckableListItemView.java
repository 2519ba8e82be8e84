/*
 * A list row with an image, a title, a subtitle, a bottom separator and a check box that holds the
 * row's checked state. The Checkable methods pass straight to the check box, so a list managing
 * checked rows sees the box's state. The setters return the view so calls can be chained, and
 * checked state is saved and restored through a Bundle.
 */
package com.renlenix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;

public class TwoLineWithPicCheckableListItemView extends RelativeLayout implements Checkable {
	private TextView m_titleView;
	private TextView m_subtitleView;
	private View m_separatorView;
	private ImageView m_imageView;
	private FrameLayout m_checkboxContainerLayout;
	private CheckBox m_checkBox;

	public TwoLineWithPicCheckableListItemView(Context context) {
		this(context, null);
	}

	public TwoLineWithPicCheckableListItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwoLineWithPicCheckableListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		inflate(context, R.layout.two_line_with_pic_list_item, this);
		m_checkboxContainerLayout = (FrameLayout) findViewById(R.id.checkbox_container);
		m_imageView = (ImageView) findViewById(R.id.image);
		m_titleView = (TextView) findViewById(R.id.title);
		m_subtitleView = (TextView) findViewById(R.id.subtitle);
		m_separatorView = findViewById(R.id.separator);

		// The check box is made in code and added to the container from the layout.
		m_checkBox = new CheckBox(context);
		m_checkBox.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Not clickable or focusable, so taps and focus go to the row, and the box changes only
		// through the Checkable methods.
		m_checkBox.setClickable(false);
		m_checkBox.setFocusable(false);
		m_checkboxContainerLayout.addView(m_checkBox);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// The parent state is stored under its own key so the checked flag can share the same
		// Bundle.
		Bundle state = new Bundle();
		Parcelable superState = super.onSaveInstanceState();
		state.putParcelable("SuperState", superState);
		state.putBoolean("CheckedState", isChecked());
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the Bundle written by onSaveInstanceState; any other Parcelable fails the cast.
		Bundle stateBundle = (Bundle) state;
		super.onRestoreInstanceState(stateBundle.getParcelable("SuperState"));
		setChecked(stateBundle.getBoolean("CheckedState"));
	}

	public TwoLineWithPicCheckableListItemView setImageBitmap(Bitmap bm) {
		m_imageView.setImageBitmap(bm);
		return this;
	}

	public TwoLineWithPicCheckableListItemView setImageDrawable(Drawable d) {
		m_imageView.setImageDrawable(d);
		return this;
	}

	public TwoLineWithPicCheckableListItemView setImageResource(int resId) {
		m_imageView.setImageResource(resId);
		return this;
	}

	public TwoLineWithPicCheckableListItemView setDisplayImage(boolean display) {
		// GONE rather than INVISIBLE, so the image takes no space when hidden.
		m_imageView.setVisibility(display ? VISIBLE : GONE);
		return this;
	}

	public CharSequence getTitle() {
		return m_titleView.getText();
	}

	public TwoLineWithPicCheckableListItemView setTitle(CharSequence title) {
		m_titleView.setText(title);
		return this;
	}

	public CharSequence getSubtitle() {
		return m_subtitleView.getText();
	}

	public TwoLineWithPicCheckableListItemView setSubtitle(CharSequence subtitle) {
		m_subtitleView.setText(subtitle);
		return this;
	}

	public TwoLineWithPicCheckableListItemView setDisplayBottomSeparator(boolean display) {
		m_separatorView.setVisibility(display ? VISIBLE : GONE);
		return this;
	}

	@Override
	public void setChecked(boolean checked) {
		m_checkBox.setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		return m_checkBox.isChecked();
	}

	@Override
	public void toggle() {
		m_checkBox.toggle();
	}
}
