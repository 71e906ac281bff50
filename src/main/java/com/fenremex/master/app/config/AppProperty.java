/*
 * init must run first. It keeps the application context and loads or creates the UUID. Before it,
 * getUUID returns null and getImei throws NullPointerException. getAppChannel and getVersionName
 * catch the failure and return their defaults. All getters except getUUID query the package
 * manager or system settings on every call.
 */
package com.fenremex.master.app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * App and device properties, read once in init(Context).
 */
public class AppProperty {
    private static final String KEY_UUID = "UUID";
    private static final String DEFAULT_CHANNEL = "default";

    private static Context mContext;
    private static String uuid;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
        // Uses the default preferences under key "UUID", not the "app_property" file of the base
        // AppProperty, so the two classes keep separate ids.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        uuid = sp.getString(KEY_UUID, null);
        // An empty stored string is replaced by a new id as well, not only a missing one.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
    }

    /** Device id made on first start and kept in SharedPreferences. */
    public static String getUUID() {
        return uuid;
    }

    /** Channel from the manifest meta-data UMENG_CHANNEL. */
    public static String getAppChannel() {
        try {
            ApplicationInfo info = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Any meta-data type is accepted and turned into text with String.valueOf, so a number
            // becomes its decimal text. A missing bundle or key falls back to DEFAULT_CHANNEL.
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }

    public static String getVersionName() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty string when the package lookup fails.
        return "";
    }

    /** Phone id for the statistics: ANDROID_ID, or the UUID when there is none. */
    public static String getImei() {
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to the UUID when the setting is null or empty.
        return TextUtils.isEmpty(id) ? getUUID() : id;
    }
}
