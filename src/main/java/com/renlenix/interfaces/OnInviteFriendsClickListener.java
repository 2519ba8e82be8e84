package com.renlenix.interfaces;

/**
 * Takes no arguments, so the implementer decides how the invite flow starts.
 */
public interface OnInviteFriendsClickListener
{
	/**
	 * Callback executed when the user clicks "invite friends" button
	 */
	void onInviteFriendsClick();
}
