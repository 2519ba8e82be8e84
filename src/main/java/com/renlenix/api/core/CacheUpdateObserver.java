/*
 * Callback interface with three cache-update entry points: a parsed event, a contact record, or a
 * group-spot record.
 */
package com.renlenix.api.core;

import com.renlenix.database.ContactData;
import com.renlenix.database.GroupSpotData;

public interface CacheUpdateObserver {
    public void ProcessCacheUpdateWithEvent(CApiAidlEventParser aidlEvent);
    public void ProcessCacheUpdateWithContact(ContactData userData);
    public void ProcessCacheUpdateWithGroupSpot(GroupSpotData groupSpotData);
}
