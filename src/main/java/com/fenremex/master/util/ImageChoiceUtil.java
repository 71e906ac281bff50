package com.fenremex.master.util;

import com.fenremex.base.util.AppProperty;

/**
 * Where the camera writes the photo taken for a new avatar.
 */
public class ImageChoiceUtil {

    public static String IMAGE_PATH = AppProperty.getAppSDPath() + "camera/head.jpg";
}
