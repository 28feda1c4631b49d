/*
 * Static accessors for SharedPreferences. The plain methods use one app-wide file. The Personal
 * methods use a file whose name ends with the account currently stored under USER_ACCOUNT in that
 * app-wide file. Every write uses commit, so the value is stored synchronously before the method
 * returns.
 */
package com.ralmenix.communitystaff.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmenix.communitystaff.constant.PreferenceConstants;

/**
 * 全局配置存于 SmartMerchant；Personal 值按当前 USER_ACCOUNT 分文件存放
 */
public class PrefUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PreferenceConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences personal(Context context) {
        // The account is read again on every call, so Personal values switch files as soon as
        // USER_ACCOUNT changes. When no account is stored, all such calls share the file built
        // from the default value.
        String account = getString(context, PreferenceConstants.USER_ACCOUNT, "");
        return context.getSharedPreferences(PreferenceConstants.PREFS_NAME_USER_INFO + "_" + account, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        // Missing keys read as 0.
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    public static String getPersonalString(Context context, String key, String defValue) {
        return personal(context).getString(key, defValue);
    }

    public static void putPersonalString(Context context, String key, String value) {
        personal(context).edit().putString(key, value).commit();
    }

    public static boolean getPersonalBoolean(Context context, String key, boolean defValue) {
        return personal(context).getBoolean(key, defValue);
    }

    public static void putPersonalBoolean(Context context, String key, boolean value) {
        personal(context).edit().putBoolean(key, value).commit();
    }
}
