// Stand-in for Umeng push's com.umeng.message.UmengRegistrar.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {

    /** This device's push token: made once on the device and kept in its preferences. */
    public static synchronized String getRegistrationId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = sp.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_token", token).commit();
        }
        return token;
    }
}
