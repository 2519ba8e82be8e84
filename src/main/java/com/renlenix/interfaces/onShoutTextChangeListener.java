/*
 * Callback receiving the new text string through ShoutTextChanged.
 */
package com.renlenix.interfaces;

public interface onShoutTextChangeListener
{
	void ShoutTextChanged(String text);
}
