/*
 * Response carrying one invitation with content text, a logo and a URL.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;

public class InvatatinInfo extends BaseResuInfo
{
    public Invatation data;

    @Override
    public Object getData ()
    {
        return data;
    }

    /**
     * Not static, so each instance refers to its enclosing response object.
     */
    public class Invatation implements Serializable
    {
        public String content;

        public String logo;

        public String url;
    }


}
