/*
 * Checks strings against whole-string patterns for http, https or ftp URLs, mobile numbers and
 * email addresses; null never matches.
 */
package com.fenremex.master.support.utils;

import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern URL = Pattern.compile("^(https?|ftp)://[^\\s/$.?#][^\\s]*$", Pattern.CASE_INSENSITIVE);
    /** 11-digit Chinese mobile number */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isUrl(String str) {
        return str != null && URL.matcher(str).matches();
    }

    public static boolean isMobile(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }
}
