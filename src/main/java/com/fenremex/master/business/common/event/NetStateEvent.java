/*
 * Event object that wraps a single int state value for its listeners.
 */
package com.fenremex.master.business.common.event;

public class NetStateEvent {
    public int state;

    public NetStateEvent(int state) {
        this.state = state;
    }
}
