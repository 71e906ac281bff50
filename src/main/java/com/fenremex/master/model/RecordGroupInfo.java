package com.fenremex.master.model;

/**
 * A group header of the booking list: icon and title.
 */
public class RecordGroupInfo {

    private int image;
    private String title;

    public RecordGroupInfo(int image, String title) {
        this.image = image;
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
