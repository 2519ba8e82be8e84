package com.renlenix.utils.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache bounded by the total size of its values (as getSize counts it). When a put would exceed
 * the bound, the least recently used entries are evicted. Not synchronized.
 */
public abstract class MemoryLimitedCache<K, V> extends BaseCache<K, V> {

	private final long m_maxSize;
	private long m_size;
	private final LinkedHashMap<K, V> m_map = new LinkedHashMap<K, V>(16, 0.75f, true);

	public MemoryLimitedCache(long maxSize) {
		m_maxSize = maxSize;
	}

	public abstract long getSize(V value);

	/** Rejects a null key or value and a value larger than the whole cache. */
	@Override
	public boolean put(K key, V value) {
		if (key == null || value == null) {
			return false;
		}
		long valueSize = getSize(value);
		if (valueSize > m_maxSize) {
			return false;
		}
		V previous = m_map.remove(key);
		if (previous != null) {
			m_size -= getSize(previous);
			entryRemoved(false, key, previous);
		}
		evict(m_size + valueSize - m_maxSize);
		m_map.put(key, value);
		m_size += valueSize;
		return true;
	}

	@Override
	public V get(K key) {
		return key == null ? null : m_map.get(key);
	}

	@Override
	public boolean remove(K key) {
		V previous = m_map.remove(key);
		if (previous == null) {
			return false;
		}
		m_size -= getSize(previous);
		entryRemoved(false, key, previous);
		return true;
	}

	@Override
	public void clear() {
		evict(Long.MAX_VALUE);
	}

	/** Evicts the least recently used entries until at least size has been freed (or it is empty). */
	public void clearSize(long size) {
		evict(size);
	}

	private void evict(long sizeToFree) {
		long freed = 0;
		Iterator<Map.Entry<K, V>> it = m_map.entrySet().iterator();
		while (freed < sizeToFree && it.hasNext()) {
			Map.Entry<K, V> entry = it.next();
			it.remove();
			long entrySize = getSize(entry.getValue());
			m_size -= entrySize;
			freed += entrySize;
			entryRemoved(true, entry.getKey(), entry.getValue());
		}
	}
}
