/*
 * Wraps an ICache so that get, put, remove and clear run one at a time, each delegated to the
 * wrapped cache while one lock is held.
 */
package com.renlenix.utils.cache;

public class CacheUtils {

	private CacheUtils() {}
	
	/**
	 * Take an existing cache and wrap every get, put, remove and clear with a synchronized block
	 * @param originalCache
	 * @return
	 */
	public static <K,V> ICache<K,V> getSynchronizedCache(ICache<K,V> originalCache) {
		return new SynchronizedCache<K, V>(originalCache); 
	}
	
	/**
	 * Callers that still reach the wrapped cache directly bypass this lock, so it serializes only
	 * calls made through the wrapper.
	 */
	private static class SynchronizedCache<K, V> implements ICache<K, V> {
		
		private ICache<K,V> originalCache;
		/**
		 * The lock is private and never handed out, so only this wrapper's four methods can hold
		 * it.
		 */
		private Object lock = new Object();
		
		public SynchronizedCache(ICache<K,V> originalCache) {
			this.originalCache = originalCache;
		}

		@Override
		public boolean put(K key, V value) {
			synchronized (lock) {
				return originalCache.put(key, value);	
			}
		}

		@Override
		public V get(K key) {
			synchronized (lock) {
				return originalCache.get(key);
			}
		}

		@Override
		public boolean remove(K key) {
			synchronized (lock) {
				return originalCache.remove(key);
			}
		}

		@Override
		public void clear() {
			synchronized (lock) {
				originalCache.clear();
			}
			
		}
	}
}
