/*
 * Response listing single images with URLs, sizes and a share URL. getData returns the list as
 * Object.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 *  单张图片
 */
public class SingleImageInfo extends BaseResuInfo
{
    public List<ImageInfo> data;

    public static class ImageInfo implements Serializable
    {
        public String img;
        public String imgWater;
        public String smallImg;
        public String id;
        public String shareUrl;
        public String title;
        public int start;
        public int count;
        public int width;
        public int height;
        public int bigHeight;
        public int bigWidth;
        public int suitId;
        /**
         * Spelled postion here, unlike position in SetImageInfo.ImageInfo, so code handling both
         * must use each name as it stands.
         */
        public int postion;
    }

    @Override
    public Object getData ()
    {
        return data;
    }
}
