/*
 * Holds one AMap location result in a public field.
 */
package com.fenremex.master.model;

import com.amap.api.location.AMapLocation;

/**
 * 自定义地图定位返回信息
 */
public class FAMapLocation {
    public AMapLocation mapLocation;
}
