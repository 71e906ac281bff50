/*
 * A reply envelope whose data is a list of reply Comments. The override narrows getData's return
 * type to List<Comment>.
 */
package com.fenremex.master.model.entity;

import java.util.List;

/**
 * Replies to a comment (/shifu/commentext).
 */
public class CommentDetails extends BaseResuInfo {

    private List<Comment> data;

    @Override
    public List<Comment> getData() {
        return data;
    }

    public void setData(List<Comment> data) {
        this.data = data;
    }
}
