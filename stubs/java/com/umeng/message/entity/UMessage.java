// Stand-in for Umeng push's com.umeng.message.entity.UMessage.
package com.umeng.message.entity;

/**
 * A push message. display_type "custom" is a custom message; anything else is a notification.
 */
public class UMessage {

    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public String display_type = DISPLAY_TYPE_NOTIFICATION;
    public int builder_id;
    public String title;
    public String text;
    public String custom;
}
