/*
 * Response whose data is the unread message count as a string.
 */
package com.fenremex.master.model.entity;

/**
 *  获取未读消息数量
 */
public class NoReadMessageCountInfo extends BaseResuInfo
{
    public String data;

    @Override
    public String getData ()
    {
        return data;
    }
}
