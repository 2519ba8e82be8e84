/*
 * Plain holder pairing a chat's sbcode with its availableMsgs count.
 */
package com.renlenix.utils;

public class ChatsWithUnreadMessagesDataSt {
    public String sbcode;
    public int availableMsgs;
}
