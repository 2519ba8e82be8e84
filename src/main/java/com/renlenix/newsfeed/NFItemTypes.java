/*
 * Integer codes for newsfeed items: negative values mark internal sending states, zero marks an
 * invalid item, and the positive values are the eventType numbers that NFParser switches on.
 */
package com.renlenix.newsfeed;

public final class NFItemTypes
{
	// Internal statuses
	public final static int NF_ITEM_TYPE_STATUS_SENDING = -1;
	public final static int NF_ITEM_TYPE_STATUS_FAILED  = -2;
	
	// Actual item types
    public final static int NF_ITEM_TYPE_INVALID                       =  0;
    public final static int NF_ITEM_TYPE_PROFILE_PIC_CHANGE            =  1;
    public final static int NF_ITEM_TYPE_USER_JOINED_GROUP             =  2;
    public final static int NF_ITEM_TYPE_USER_LEFT_GROUP               =  3;
    public final static int NF_ITEM_TYPE_VOTE                          =  4;
    public final static int NF_ITEM_TYPE_STATUS_UPDATE                 =  6;
    public final static int NF_ITEM_TYPE_COMMENT                       =  8;
    public final static int NF_ITEM_TYPE_KICK_BAN                      =  9;
	public final static int NF_ITEM_TYPE_LIKE                          = 10;
	public final static int NF_ITEM_TYPE_FRIENDSHIP                    = 11;

}
