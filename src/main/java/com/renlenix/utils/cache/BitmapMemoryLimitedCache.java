/*
 * Memory-limited cache that sizes each Bitmap by its pixel storage.
 */
package com.renlenix.utils.cache;

import android.graphics.Bitmap;

public class BitmapMemoryLimitedCache<K> extends MemoryLimitedCache<K, Bitmap> {
	
	public BitmapMemoryLimitedCache(long maxSize) {
		super(maxSize);
	}

	@Override
	public long getSize(Bitmap value) {
		// Row bytes times rows, e.g. 1600 x 400 = 640000.
		return value.getRowBytes() * value.getHeight();
	}
}
