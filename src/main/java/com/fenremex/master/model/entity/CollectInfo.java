/*
 * Response listing favourite categories, each with a title, an item count and a numeric type code.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 *  收藏
 */
public class CollectInfo extends BaseResuInfo
{
    public List<Collect> data;

    public static class Collect implements Serializable
    {
        public String title;
        public int count;// 某类型集合总数
        public int type;//0全部 1单张 2组装 3附加 4场景
    }

    @Override
    public List<Collect> getData ()
    {
        return data;
    }
}
