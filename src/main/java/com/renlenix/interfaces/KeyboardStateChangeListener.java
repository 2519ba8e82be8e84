/*
 * Callback told whether the on-screen keyboard is now visible.
 */
package com.renlenix.interfaces;

public interface KeyboardStateChangeListener {
	void KeyboardStateChanged(boolean isVisible);
}
