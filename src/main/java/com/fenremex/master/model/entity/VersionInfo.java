/*
 * Response to the version check. data.version is the integer compared with the installed version
 * code. forceUpdate equal to 1 makes the prompt's "later" button exit the app, and url is the
 * download source.
 */
package com.fenremex.master.model.entity;

import java.io.Serializable;

/**
 *  检查版本
 */
public class VersionInfo extends BaseResuInfo
{
    public Version data;
    public static class Version implements Serializable
    {
        public int id;
        public String name;//应用名称
        public int versionId;//版本ID
        public int version;//版本号
        public String versionName;//版本名称
        public String pack;//包名
        public int forceUpdate;//是否强制更新
        public int audit; //是否需要审核
        public String url;//下载地址
        public String instructions;//更新说明
        public String author;//发布管理员
        /**
         * Separate from the response-level code that VersionManager tests for SUCCESS.
         */
        public String code;
        public String uploadTime;//发布时间
    }

    @Override
    public Version getData ()
    {
        return data;
    }
}
