/*
 * Declares one no-argument callback, finished, for implementers to handle.
 */
package com.renlenix.interfaces;

public interface onAttachFinished {
	void finished();
}
