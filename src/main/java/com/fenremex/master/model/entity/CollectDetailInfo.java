/*
 * Response listing the detail entries of one collection. getData returns the list with its
 * concrete type.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 *  某集合【详情】
 */
public class CollectDetailInfo extends BaseResuInfo
{
    public List<CollectDetail> data;

    @Override
    public List<CollectDetail> getData ()
    {
        return data;
    }

    public static class CollectDetail implements Serializable
    {
        public String content;
        public String createTime;
        public String field;
        public String field2;
        public String shareUrl;
        public String lastUpdateTime;
        public String title;
        public String type;
        public String uid;
        /**
         * id and valid are ints, while uid stays a string.
         */
        public int id;
        public int valid;
        public String url;
        public int position;
        public int imgWidth;
        public int imgHeight;
        /**
         * Extra image URLs for this entry, beside the single url field.
         */
        public List<String> detailList;// 某集合相关详情组图地址
    }
}
