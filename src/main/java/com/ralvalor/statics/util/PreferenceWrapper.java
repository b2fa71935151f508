/*
 * Opens private-mode SharedPreferences by name or under a default file name, returning null when
 * no context is given.
 */
package com.ralvalor.statics.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 获取SharedPreferences的工具类
 */
public class PreferenceWrapper {

    /**
     * File name used by getDefault.
     */
    private static final String DEFAULT_PREFERENCE = "stat_general_config";

    public static SharedPreferences getInstance(Context context, String name) {

        if (context != null) {
            return context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        return null;
    }

    public static SharedPreferences getDefault(Context context) {

        if (context != null) {
            return context.getSharedPreferences(DEFAULT_PREFERENCE, Context.MODE_PRIVATE);
        }

        return null;
    }

}
