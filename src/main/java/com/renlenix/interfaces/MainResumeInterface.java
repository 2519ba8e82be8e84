/*
 * Declares one no-argument callback, onResumeMain, for implementers to receive.
 */
package com.renlenix.interfaces;

public interface MainResumeInterface {
    void onResumeMain();
}
