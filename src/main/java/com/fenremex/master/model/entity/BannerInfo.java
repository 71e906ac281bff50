/*
 * Response carrying a list of banners, each with an image, title, content and target URL. getData
 * and toString both expose that list.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 *  广告列表
 */
public class BannerInfo extends BaseResuInfo
{
    public List<Banner> data;

    public static class Banner implements Serializable
    {
        public String content;
        public String id;
        public String img;
        public String title;
        public String url;
    }

    @Override
    public String toString ()
    {
        return "BannerInfo{" +
            "data=" + data +
            '}';
    }

    @Override
    public Object getData ()
    {
        return data;
    }
}
