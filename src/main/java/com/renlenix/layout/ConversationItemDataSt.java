/*
 * Plain data holder for one conversation row: id, code, name, types, unread count and picture.
 */
package com.renlenix.layout;

import android.graphics.drawable.Drawable;

public class ConversationItemDataSt {
	public long id;
	public String sbcode;
	public String userName;
	public String gsType;
	public int genderType;
	public int unreadNumMsgs;
	public Drawable image;
}
