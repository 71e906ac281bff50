/*
 * Base response with a status code string. Subclasses override getData, which returns null here.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;

public class BaseResuInfo implements Serializable
{
    public String code;
    public String msg;// 仅供调试用
    public Object getData()
    {
        return null;
    }
}
