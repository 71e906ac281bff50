/*
 * Marker event with no fields; posting it is the whole signal.
 */
package com.fenremex.master.common.event;

public class NeedSetAdapterEvent {
}
