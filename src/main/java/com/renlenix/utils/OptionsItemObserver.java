package com.renlenix.utils;

/**
 * 
 * This interface declares methods that should be implemented in order to update 
 * views when an item is deleted.
 *
 */
public interface OptionsItemObserver
{
	 void DeleteItem(long itemID, String key);
}
