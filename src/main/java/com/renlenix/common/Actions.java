package com.renlenix.common;

/**
 * Each action is the shared "com.renlenix.actions." prefix plus its constant name, so sender and
 * receiver match only by using these exact strings.
 */
public class Actions {
	/* Non activity actions */
	public static final String ACTION_OPEN_CHAT_AND_ATTACH = "com.renlenix.actions.ACTION_OPEN_CHAT_AND_ATTACH";
	public static final String ACTION_FORWARD_MESSAGE = "com.renlenix.actions.ACTION_FORWARD_MESSAGE";
	public static final String ACTION_GET_SBCODE_LIST = "com.renlenix.actions.ACTION_GET_SBCODE_LIST";
	public static final String ACTION_SUGGEST_APP = "com.renlenix.actions.ACTION_SUGGEST_APP";
	public static final String ACTION_SHARE_IN_NEWS_FEED = "com.renlenix.actions.ACTION_SHARE_IN_NEWS_FEED";
	public static final String ACTION_ACTIVATE_PROMO = "com.renlenix.actions.ACTION_ACTIVATE_PROMO";
}
