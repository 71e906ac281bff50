/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.fenremex.master.common.event;

public class NeedSingAdapterEvent {
}
