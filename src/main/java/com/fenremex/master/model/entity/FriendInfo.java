/*
 * A reply envelope whose data is the list of invited Friends. The override narrows getData's
 * return type.
 */
package com.fenremex.master.model.entity;

import java.util.List;

/**
 * The friends the user invited (/myInvite/v/query).
 */
public class FriendInfo extends BaseResuInfo {

    private List<Friend> data;

    @Override
    public List<Friend> getData() {
        return data;
    }

    public void setData(List<Friend> data) {
        this.data = data;
    }
}
