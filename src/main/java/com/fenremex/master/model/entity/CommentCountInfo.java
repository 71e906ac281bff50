/*
 * Response whose data is a count carried as a string.
 */
package com.fenremex.master.model.entity;

/**
 *  温馨提示
 */
public class CommentCountInfo extends BaseResuInfo
{
    public String data;//商家（师傅）回复过的条数
}
