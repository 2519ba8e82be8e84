package com.renlenix.utils.emojis;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renlenix.layout.EmojiLayout;
import com.renlenix.spotbroslib.R;

public class EmojiWindow {

	private Context m_context;
	private View m_parentLayout;

	private EmojiLayout m_emojiLayout;

	private PopupWindow m_popupWindow;

	/**
	 * Pixel height for the popup and the placeholder; only values above KEYBOARD_PRESENT_SIZE are
	 * ever stored.
	 */
	private int keyboardHeight;

	private EmojiLayout.EmojiClickListener m_emojiClickListener;

	private View m_emojiMockView;

	private int previousHeightDiffrence = 0;

	private boolean isKeyBoardVisible;

	private static final int NEW_DIFF_SIZE_GAP = 50;
	private static final int KEYBOARD_PRESENT_SIZE = 100;

	/**
	 * 
	 * @param context
	 * @param parentLayout
	 *            Root Layout to check the keyboard opening status
	 * @param mockEmojiView
	 *            PlaceHolder/Mock Layout at the bottom of the Layout that
	 *            occupies size similar to keyboard
	 */
	public EmojiWindow(Context context, View parentLayout, ViewGroup mockEmojiView) {
		this.m_context = context;
		m_emojiLayout = new EmojiLayout(m_context);
		m_parentLayout = parentLayout;
		m_emojiMockView = mockEmojiView;

		// Resource default, used until a visible keyboard is measured.
		float popUpheight = m_context.getResources().getDimension(R.dimen.keyboard_height);
		changeKeyboardHeight((int) popUpheight);

		// Registers a layout listener on the parent; no code here removes it.
		checkKeyboardHeight(m_parentLayout);
	}

	/**
	 * Set the listener that will be notified of emoji clicks
	 * 
	 * @param listener
	 */
	public void setEmojiClickListener(EmojiLayout.EmojiClickListener listener) {
		m_emojiClickListener = listener;

		if (m_emojiLayout != null) {
			m_emojiLayout.setEmojiClickListener(new EmojiLayout.EmojiClickListener() {

				@Override
				public void emojiSelected(String emojiUnicode) {
					if (m_emojiClickListener != null) {
						m_emojiClickListener.emojiSelected(emojiUnicode);
					}
				}
			});
		}

		// Content is set again whenever the listener changes, and update applies it to a popup
		// already showing.
		getPopupWindow().setContentView(m_emojiLayout);
		getPopupWindow().update();
	}

	/**
	 * Shows the Emoji pop up window .
	 */
	public void showEmojiPopUp() {
		getPopupWindow().setHeight(keyboardHeight);
		getPopupWindow().setAnimationStyle(R.style.AnimationSubmenu);
		getPopupWindow().update();

		// The placeholder takes the keyboard's space only while the keyboard is hidden, so the
		// popup does not cover content.
		if (isKeyBoardVisible)
			// if keyboard is showing
			m_emojiMockView.setVisibility(View.GONE);
		else
			// keyboard is hidden
			m_emojiMockView.setVisibility(View.VISIBLE);

		getPopupWindow().showAtLocation(m_parentLayout, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Dismiss the Emoji pop up window
	 */
	public void dismiss() {
		getPopupWindow().dismiss();
		m_emojiMockView.setVisibility(View.GONE);
	}

	/**
	 * Set the listener notified when the pop up window is dismissed.
	 * 
	 * @param onDismissListener
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		getPopupWindow().setOnDismissListener(onDismissListener);
		getPopupWindow().update();
	}

	public boolean isShowing() {

		return getPopupWindow().isShowing();
	}

	/**
	 * Checks the Keyboard Height and if needed automatically dismiss the emoji
	 * pop up
	 * 
	 * @param parentLayout
	 *            Root layout to check root layout height
	 */
	private void checkKeyboardHeight(final View parentLayout) {

		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				Rect r = new Rect();

				// r will be populated with the coordinates of your view that
				// area still visible.
				m_parentLayout.getWindowVisibleDisplayFrame(r);

				int screenHeight = m_parentLayout.getRootView().getHeight();
				// Screen height minus the visible bottom is the covered height, e.g. 1920 − 1100 =
				// 820 px with a keyboard open.
				int heightDifference = screenHeight - (r.bottom);

				// if keyboard is closing dismiss previous emoji pop up
				if (previousHeightDiffrence - heightDifference > NEW_DIFF_SIZE_GAP) {
					getPopupWindow().dismiss();
				}
				previousHeightDiffrence = heightDifference;
				// Differences of 100 px or less count as no keyboard, so small gaps are not
				// mistaken for one.
				if (heightDifference > KEYBOARD_PRESENT_SIZE) {
					isKeyBoardVisible = true;

					changeKeyboardHeight(heightDifference);

				} else {
					isKeyBoardVisible = false;

					// In landscape with no keyboard, fall back to the landscape resource height;
					// portrait keeps the last measured height.
					if (m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						float popUpheight = m_context.getResources().getDimension(R.dimen.keyboard_height_land);
						changeKeyboardHeight((int) popUpheight);
					}
				}

			}
		});

	}

	/**
	 * Adjust the EmojiMockView height when keyboard changes its height.
	 * 
	 * @param height
	 *            the new height you want to change to.
	 */
	private void changeKeyboardHeight(int height) {
		// Heights of 100 px or less are ignored, so keyboardHeight keeps its last usable value.
		if (height > KEYBOARD_PRESENT_SIZE) {
			keyboardHeight = height;
			// The params type matches the placeholder's parent so that parent can read its own
			// layout fields.
			ViewGroup.LayoutParams params = createLayoutParamsForParent((View) m_emojiMockView.getParent(),
					ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
			m_emojiMockView.setLayoutParams(params);
		}
	}

	/**
	 * Generate LayoutParmas according to provided root view
	 * 
	 * @param root
	 *            View for which we create the LayoutParams
	 * @param width
	 *            new Width of child view
	 * @param height
	 *            new height of child view
	 * @return new LayoutParms created for root view
	 */
	private ViewGroup.LayoutParams createLayoutParamsForParent(View root, int width, int height) {

		ViewGroup.LayoutParams layoutParam = null;

		if (root instanceof RelativeLayout) {
			layoutParam = new RelativeLayout.LayoutParams(width, height);
		} else if (root instanceof LinearLayout) {
			layoutParam = new LinearLayout.LayoutParams(width, height);
		}

		else if (root instanceof FrameLayout) {
			layoutParam = new FrameLayout.LayoutParams(width, height);
		}

		// Any other parent type gets plain width and height params.
		if (layoutParam == null) {
			layoutParam = new ViewGroup.LayoutParams(width, height);
		}
		return layoutParam;
	}

	/**
	 * Initialize the {@link PopupWindow} if not already done using the content
	 * view from this helper.
	 * 
	 * @return
	 */
	private PopupWindow getPopupWindow() {
		if (m_popupWindow == null) {
			// Not focusable, so the input field keeps focus; the height here is reset by
			// showEmojiPopUp on each show.
			m_popupWindow = new PopupWindow(m_emojiLayout, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false);
		}
		return m_popupWindow;

	}
}
