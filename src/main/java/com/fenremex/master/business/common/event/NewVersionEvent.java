/*
 * Empty marker event: it carries no data, so posting it is the whole message.
 */
package com.fenremex.master.business.common.event;

public class NewVersionEvent {
    //有新版本

    public NewVersionEvent(){

    }
}
