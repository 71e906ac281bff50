package com.fenremex.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * App configuration read from the assets file master.properties, plus the device id, the version
 * code and the app folder on the SD card.
 */
public class AppProperty {

    private static final String TAG = "AppProperty";
    private static final String CONFIG_FILE = "master.properties";

    private static Context context;
    private static Properties properties = new Properties();
    private static String appSDPath;
    private static String uuid;

    /**
     * @param dirName name of the app folder on the SD card
     */
    public static void init(Context aContext, String dirName) {
        context = aContext.getApplicationContext();
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            properties.load(in);
            in.close();
        } catch (Exception e) {
            DLog.e(TAG, "init#load " + CONFIG_FILE, e);
        }
        String root;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            root = context.getFilesDir().getAbsolutePath();
        }
        appSDPath = root + "/" + dirName + "/";
    }

    public static String getProperty(String key) {
        return properties.getProperty(key);
    }

    /** The app folder, ending in "/". */
    public static String getAppSDPath() {
        return appSDPath;
    }

    /** A random id made on first use and kept in the preferences. */
    public static synchronized String getUUID() {
        if (uuid == null) {
            SharedPreferences sp = context.getSharedPreferences("app_property", Context.MODE_PRIVATE);
            uuid = sp.getString("uuid", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                sp.edit().putString("uuid", uuid).apply();
            }
        }
        return uuid;
    }

    public static int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DLog.e(TAG, "getVersionCode", e);
            return 0;
        }
    }
}
