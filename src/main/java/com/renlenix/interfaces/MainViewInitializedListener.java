/*
 * Declares one callback, Initialized, that receives an int tab value.
 */
package com.renlenix.interfaces;

public interface MainViewInitializedListener {
    void Initialized(int tab);
}
