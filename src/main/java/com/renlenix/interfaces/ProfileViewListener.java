/*
 * Declares one callback, Initialized, receiving an int tab value from callers.
 */
package com.renlenix.interfaces;

public interface ProfileViewListener {
	void Initialized(int tab);
}
