/*
 * A horizontal layout, inflated from a layout resource, that holds one text view. Setting text
 * hides that view when the text is null or empty and shows it otherwise. The text survives a save
 * and restore of state by being stored in a Bundle next to the parent's state.
 */
package com.renlenix.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;

public class SpinnerWithText extends LinearLayout {
	// =========================================================================
	// Private members
	// =========================================================================

	private TextView m_textView;

	// =========================================================================
	// Constructors
	// =========================================================================

	public SpinnerWithText(Context context) {
		this(context, null);
	}

	public SpinnerWithText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpinnerWithText(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is not passed to super here, so it has no effect.
		super(context, attrs);

		// Load layout
		inflate(context, R.layout.spinner_with_text, this);

		m_textView = (TextView) findViewById(R.id.spinnerText);
	}

	// =========================================================================
	// Methods
	// =========================================================================

	public void setText(String newValue) {
		m_textView.setText(newValue);
		// A null or empty value makes the view GONE, so it takes up no space in the layout.
		m_textView.setVisibility(TextUtils.isEmpty(newValue) ? GONE : VISIBLE);
	}

	public void setText(int resId) {
		setText(getResources().getString(resId));
	}

	public void clearText() {
		setText("");
	}

	// =========================================================================
	// Overridden methods
	// =========================================================================

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();
		state.putParcelable("superState", super.onSaveInstanceState());
		state.putString("text", m_textView.getText().toString());
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Assumes the state is the Bundle built by onSaveInstanceState, using the same two keys.
		// The restored text goes through setText, so visibility is worked out again: empty text
		// comes back GONE.
		final Bundle restoredState = (Bundle) state;
		super.onRestoreInstanceState(restoredState.getParcelable("superState"));
		setText(restoredState.getString("text"));
	}
}
