/*
 * Declares one callback, start, which takes no arguments and returns nothing.
 */
package com.fenremex.master.gui.main;

public interface StartToLoadData {

    public void start();
}
