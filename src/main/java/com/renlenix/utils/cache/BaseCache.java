/*
 * Abstract ICache base with an entryRemoved hook that does nothing unless overridden.
 */
package com.renlenix.utils.cache;

public abstract class BaseCache<K, V> implements ICache<K, V> {

	protected void entryRemoved(boolean evicted, K key, V oldValue) {
		
	}
}
