/*
 * Response holding a list of entries that each carry only a URL.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;
import java.util.List;

public class TestInfo extends BaseResuInfo
{
    /**
     * Explicit serial versions on both classes keep stored copies readable across compatible
     * changes.
     */
    private static final long serialVersionUID = 12123234L;
    public List<InnerTestInfo> data;

    public  static class InnerTestInfo implements Serializable
    {
        private static final long serialVersionUID = 1001L;
        public String url;
    }

    @Override
    public Object getData ()
    {
        return data;
    }
}
