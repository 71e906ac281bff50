/*
 * Plain holder of what a share action needs: title, thumbnail, size, a type code and URLs. Unlike
 * the response classes, it is not Serializable.
 */
package com.fenremex.master.model.entity;

public class ShareInfo
{
    public String title;
    public String smallImg;
    public int type;// 用于判断
    public int width;//宽
    public int height;
    public String collectParam;//用于获取相关图片使用
    public String shareUrl;
    public String shareImageUrl;

    /**
     * The seventh argument is shareImageUrl and the eighth is shareUrl, the reverse of the field
     * order, so swapping them stores the wrong URL in each field.
     */
    public ShareInfo (String title, String smallImg, int type, int width, int height, String collectParam, String shareImageUrl ,String shareUrl)
    {
        this.title = title;
        this.smallImg = smallImg;
        this.type = type;
        this.width = width;
        this.height = height;
        this.collectParam = collectParam;
        this.shareUrl = shareUrl;
        this.shareImageUrl = shareImageUrl;
    }
}
