/*
 * Thin wrappers over android.util.Log that write at five levels under the tag "Stat", and only
 * while StatConstant.DEBUG is true; otherwise every call does nothing.
 */
package com.ralvalor.statics.util;

import android.util.Log;

import com.ralvalor.statics.constant.StatConstant;

/**
 * Description：
 * <br> 日志工具类
 */
public class LogUtil {

    public static void v(String msg) {
        if (StatConstant.DEBUG) {
            Log.v("Stat",msg);
        }
    }

    public static void d(String msg) {
        if (StatConstant.DEBUG) {
            Log.d("Stat", msg);
        }
    }

    public static void i(String msg) {
        if (StatConstant.DEBUG) {
            Log.i("Stat", msg);
        }
    }

    public static void w(String msg) {
        if (StatConstant.DEBUG) {
            Log.w("Stat",msg);
        }
    }

    public static void e(String msg) {
        if (StatConstant.DEBUG){
            Log.e("Stat",msg);
        }
    }

}
