/*
 * Listener for chat list events: item clicks and long clicks, entering mail by sbcode, clicks on a
 * gap range, and profile picture taps.
 */
package com.renlenix.utils;

import com.renlenix.layout.ChatItem;

public interface ChatItemObserver {
    public void chatItemLongClicked(ChatItem item);

    public void chatItemClicked(ChatItem item);

    public void enterSBMail(String sbcode, int view);

    public void onGapClicked(long from, long to, boolean isLoadMore);

    public void profilePicClicked(String sbcode, String picture, String name);
}
