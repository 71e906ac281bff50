/*
 * Response listing system messages with title, time and read state. getData returns the list with
 * its concrete type.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 *  系统消息
 */
public class SystemMessageInfo extends BaseResuInfo
{
    public List<SystemMessage> data;

    @Override
    public List<SystemMessage> getData ()
    {
        return data;
    }

    public static class SystemMessage implements Serializable
    {
        public String type;
        public String title;
        public String createTime;
        public String createTimeStr;
        public int isRead;// 是否已读 0 未读 1已读
        public int id;
    }
}
