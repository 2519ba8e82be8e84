/*
 * Provides a singleton, created on the main thread, whose requestMemory() frees memory by emptying
 * the ImagesManager bitmap cache and requesting a garbage collection.
 */
package com.renlenix.base;

import android.os.Looper;

public class MemoryManager
{
	private static MemoryManager s_instance;

	private MemoryManager()
	{
	}

	public static void initialize()
	{
		if (Thread.currentThread() != Looper.getMainLooper().getThread())
		{
			throw new RuntimeException("This class must be initialized in the UI thread");
		}

		s_instance = new MemoryManager();

	}

	public static MemoryManager getInstance()
	{
		return s_instance;
	}

	public void requestMemory()
	{
		// ImagesManager.initialize() must have run first; clear() already requests a GC, so two
		// requests are made.
		ImagesManager.getInstance().requestMemory();
		System.gc();
	}

}
