/*
 * Response listing rendering-style categories, each holding tags that carry a selected flag.
 * toString on the response prints the list, which prints every category and tag through their own
 * toString overrides.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 *  返回渲染效果图 分类信息，及是否选中状态
 */
public class ReneringsTypeInfo extends BaseResuInfo
{
    public List<ReneringsType> data;

    /**
     * Not static, so each category refers to its enclosing response, and each tag refers to its
     * category.
     */
    public class ReneringsType implements Serializable
    {
        public String name;//效果图风格
        public String id;
        public List<ReneringsList> typeList;

        public class ReneringsList implements Serializable
        {
            public String field;
            public String id;
            /**
             * Defaults to false. Changing it affects only this tag object.
             */
            public boolean isSelect;
            public String name;//标签

            @Override
            public String toString ()
            {
                return "ReneringsList{" +
                    "field='" + field + '\'' +
                    ", id='" + id + '\'' +
                    ", isSelect=" + isSelect +
                    ", name='" + name + '\'' +
                    '}';
            }
        }

        @Override
        public String toString ()
        {
            return "ReneringsType{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", typeList=" + typeList +
                '}';
        }
    }

    @Override
    public String toString ()
    {
        return "ReneringsTypeInfo{" +
            "data=" + data +
            '}';
    }

    @Override
    public Object getData ()
    {
        return data;
    }
}
