/*
 * Response carrying one message's detail, with getData narrowed to the message type.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;

/**
 *  消息详情
 */
public class MessageDetailInfo extends BaseResuInfo
{
    public MessageDetail data;

    @Override
    public MessageDetail getData ()
    {
        return data;
    }

    public static class MessageDetail implements Serializable
    {
        public int id;
        public int isRead;// 是否已读 0 未读 1已读
        /**
         * type is a string code while isRead is an int, so the two are compared differently.
         */
        public String type;// 消息类型 0:系统消息 1: 站内信
        public String title;
        public String content;
        public String createTime;
        public String createTimeStr;


    }
}
