package com.renlenix.utils.emojis;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renlenix.layout.EmojiLayout;
import com.renlenix.spotbroslib.R;

public class EmojiPopupWindowHelper {
	/**
	 * Height in dp, converted to pixels for the device density each time a popup is built.
	 */
	private static final float POPUP_HEIGHT = 200 + 6.25f;

	private EmojiLayout m_emojiLayout;
	private EmojiLayout.EmojiClickListener m_emojiClickListener;

	private boolean m_bCloseOnEmojiSelected = false;
	
	private Context m_context;

	/**
	 * Create the helper for showing a {@link PopupWindow} anchored to a view
	 * @param context
	 */
	public EmojiPopupWindowHelper(Context context) {

		m_context = context;
	}
	
	public EmojiPopupWindowHelper(Context context, boolean closeOnSelect){
		this(context);
		m_bCloseOnEmojiSelected = closeOnSelect;
	}

	/**
	 * Set the view that this {@link PopupWindow} will be anchored to
	 * @param anchorView
	 */
	public void showAnchoredToView(View anchorView){
		// Every show call builds a new PopupWindow, while the EmojiLayout is shared across them.
		buildPopupWindow().showAsDropDown(anchorView);
	}
	
	/**
	 * Show this {@link PopupWindow} at the vertical position of the given view
	 * @param view
	 */
	public void showUnderView(View view){
		int[] coordinates = new int[2];
		
		view.getLocationOnScreen(coordinates);
		
		// Only the vertical screen position is used; x stays 0 for the full-width popup.
		int yOffset = coordinates[1];
		
		try{
			buildPopupWindow().showAtLocation(view, Gravity.TOP, 0, yOffset);
		} catch (IllegalStateException e) {
			// this will show an exception if the view is not attached to the 
			// window. For now we'll just hide this error
		}
	}

	/**
	 * Set the {@link Activity} and this window will be shown at the top of the {@link Activity}
	 * @param activity
	 */
	public void showAtTopOfActivity(Activity activity){
		int[] coordinates = new int[2];
		
		// Offsetting by the content view's screen top places the popup where the content starts,
		// not at the screen top.
		activity.findViewById(android.R.id.content).getLocationOnScreen(coordinates);
		
		int yOffset = coordinates[1];
		
		try{
			buildPopupWindow().showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.TOP, 0, yOffset);
		} catch (IllegalStateException e) {
			// this will show an exception if the view is not attached to the 
			// window. For now we'll just hide this error
		}
	}

	private PopupWindow buildPopupWindow() {

		final PopupWindow popupWindow = new PopupWindow(m_context);

		// Reused by the popups this helper creates while no earlier popup still holds it.
		if (m_emojiLayout == null || m_emojiLayout.getParent() != null) {
			m_emojiLayout = new EmojiLayout(m_context);
		}
		// the listener is set each time so that it dismisses the popup being built
		m_emojiLayout.setEmojiClickListener(new EmojiLayout.EmojiClickListener() {
			
			@Override
			public void emojiSelected(String emojiUnicode) {
				if (m_emojiClickListener != null) {
					m_emojiClickListener.emojiSelected(emojiUnicode);
				}
				
				// Off by default; only the two-argument constructor turns on closing after a pick.
				if(m_bCloseOnEmojiSelected)
					popupWindow.dismiss();
			}
		});

		popupWindow.setContentView(m_emojiLayout);
		popupWindow.setHeight((int) dipToPixels(m_context, POPUP_HEIGHT));
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// The popup never needs the soft keyboard.
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimationPopup);

		return popupWindow;
	}

	/**
	 * Set the listener that will be notified of emoji clicks
	 * @param listener
	 */
	public void setEmojiClickListener(EmojiLayout.EmojiClickListener listener) {
		m_emojiClickListener = listener;
	}

	/*
	 * Convert relative measurements into absolute pixels taking into account
	 * different densities.
	 */
	private float dipToPixels(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// For example, 206.25 dp at density 2.0 gives 412.5 px, which the caller truncates to 412.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}
}
