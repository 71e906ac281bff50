/*
 * Event object holding one uid string, which the constructor sets.
 */
package com.fenremex.master.business.common.event;

public class ReviewsSuccessEvent {

    public String uid;

    public ReviewsSuccessEvent(String uid) {
        this.uid = uid;
    }
}
