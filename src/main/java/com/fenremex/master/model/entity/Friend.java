/*
 * Holds an invited friend's name and logo, both null until set.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;

/**
 * A friend the user invited.
 */
public class Friend implements Serializable {

    private String friendName;
    private String logo;

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
