/*
 * Scroll direction reported with an up or cancel motion event.
 */
package com.fenremex.master.common.widget.observablescrollview;

public enum ScrollState {
    STOP,
    UP,
    DOWN;
}
