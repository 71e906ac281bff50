package com.fenremex.master.ui.activitys.captain;

/**
 * Posted when a reply was sent on a comment shown on comment tab pageId.
 */
public class CommentListEvent {
    private int pageId;

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }
}
