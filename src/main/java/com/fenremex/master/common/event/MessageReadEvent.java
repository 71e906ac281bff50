/*
 * Event carrying whether any message is still unread.
 */
package com.fenremex.master.common.event;

public class MessageReadEvent {
    public boolean hasNoRead;

    public MessageReadEvent(boolean hasNoRead){
        this.hasNoRead = hasNoRead;
    }
}
