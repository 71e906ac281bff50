/*
 * Holds one comment with its time text, author name and author logo. There are no setters and no
 * constructor, so the fields can only be filled by reflection.
 */
package com.fenremex.master.model;

/**
 * One comment on a captain (data of /main/shifu/commentlist).
 */
public class AmountCommens {

    private String comment;
    private String createTimeStr;
    private String username;
    private String logo;

    public String getComment() {
        return comment;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public String getUsername() {
        return username;
    }

    public String getLogo() {
        return logo;
    }
}
