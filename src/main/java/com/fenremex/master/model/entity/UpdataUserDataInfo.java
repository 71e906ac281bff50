/*
 * Response to a user data update. It carries the updated head image and name plus device and id
 * fields, all as strings.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;

public class UpdataUserDataInfo extends BaseResuInfo
{
    public HeadIconInfo data;

    @Override
    public HeadIconInfo getData ()
    {
        return data;
    }

    public static class HeadIconInfo implements Serializable
    {
        public String brandid;
        public String mac;
        public String macip;
        public String macdate;
        public String headimg;
        public String name;
        public String macrand;
        public String bid;
        public String b;
        public String uid;
    }
}
