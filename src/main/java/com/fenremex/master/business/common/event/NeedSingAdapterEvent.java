/*
 * Empty marker event with no fields; its type alone is the signal.
 */
package com.fenremex.master.business.common.event;

public class NeedSingAdapterEvent {

    public NeedSingAdapterEvent(){

    }
}
