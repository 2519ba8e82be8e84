package com.renlenix.interfaces;

public interface IMenuActionListener
{
	/**
	 * Reordering these constants changes their ordinal() values, which any code keyed on them
	 * depends on.
	 */
	public enum MenuAction
	{
		CLEAR_HISTORY,
		LEAVE_GS,
		VIEW_MEMBERS,
		VIEW_CONTACTS,
		INVITE_CONTACTS,
		VIEW_CONTACT_PROFILE,
		SUGGEST_APP,
		VIEW_GS_PROFILE,
		TOGGLE_MUTE,
		TOGGLE_FAVORITE,
		PING_USER,
		UNSUBSCRIBE_APPLICATION,
		VIEW_OWN_PROFILE,
		CLOSE_PRIVATE_CONVERSATIONS,
		MARK_ALL_PRIVATE_CONV_AS_READ,
		CREATE_GROUP,
		CLOSE_ALL_PUBLIC_CONVERSATIONS,
		MARK_ALL_PUBLIC_CONV_AS_READ,
		CREATE_SPOT
	}
	
	/**
	 * Notifies the host activity about the selection of a menu action
	 * This method may also be called if a menu action does not exist
	 */
	public void newMenuAction(MenuAction action);
}
