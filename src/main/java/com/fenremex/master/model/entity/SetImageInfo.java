/*
 * Response listing image sets. Each entry holds image URLs, sizes, paging fields, a share URL and
 * related detail images. toString on the response prints every entry through ImageInfo.toString.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 *  组图
 */
public class SetImageInfo extends BaseResuInfo
{
    public List<ImageInfo> data;

    public static class ImageInfo implements Serializable
    {
        public String img;
        public String imgWater;
        public String smallImg;
        public String id;
        public String title;
        public int start;
        public int count;
        public int width;
        public int height;
        public int bigHeight;// 表示详情图原图宽和高用于换页
        public int bigWidth;
        /**
         * An int, while id is a string.
         */
        public int suitId;// 用于效果图下单用
        public int position;
        public String shareUrl;
        public List<String> detailList;

        @Override
        public String toString ()
        {
            // shareUrl is left out of this output.
            return "ImageInfo{" +
                "img='" + img + '\'' +
                ", imgWater='" + imgWater + '\'' +
                ", smallImg='" + smallImg + '\'' +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", start=" + start +
                ", count=" + count +
                ", width=" + width +
                ", height=" + height +
                ", bigHeight=" + bigHeight +
                ", bigWidth=" + bigWidth +
                ", suitId=" + suitId +
                ", position=" + position +
                ", detailList=" + detailList +
                '}';
        }
    }

    @Override
    public String toString ()
    {
        return "SetImageInfo{" +
            "data=" + data +
            '}';
    }

    @Override
    public Object getData ()
    {
        return data;
    }
}
