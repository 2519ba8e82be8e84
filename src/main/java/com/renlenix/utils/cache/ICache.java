package com.renlenix.utils.cache;

/**
 * Interface that caches need to implement.
 *
 */
public interface ICache<K, V> {

	/**
	 * Put a value into the cache.
	 * <br/>
	 * <br/>NOTE: A cache may reject the addition of a value. This could be due to 
	 * insufficient space for example. This is a soft rejection as it is possible 
	 * it may be added at a later time.
	 * 
	 * @param key
	 * @param value
	 * @return <code>true</code> if added to the cache, <code>false</code> otherwise
	 */
	public boolean put(K key, V value);
	
	/**
	 * A value passed to put may be absent here, since put can reject it.
	 */
	public V get(K key);
	
	public boolean remove(K key);
	
	public void clear();
}
