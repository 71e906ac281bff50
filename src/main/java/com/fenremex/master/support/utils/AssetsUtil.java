/*
 * Reads a whole file from the app's assets into a UTF-8 string, logging and returning null when
 * the asset is missing or unreadable.
 */
package com.fenremex.master.support.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetsUtil {

    /** The text of an assets file (UTF-8), or null when it cannot be read. */
    public static String getAssetsText(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toString("UTF-8");
        } catch (Exception e) {
            Log.e("AssetsUtil", "getAssetsText " + fileName, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
