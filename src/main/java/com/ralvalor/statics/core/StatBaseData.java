/*
 * Static setup for the SDK: init() installs a Logger adapter gated on StatConstant.DEBUG, fills
 * BaseInfoConstant with app and device identifiers from DeviceUtil, then initialises
 * SharedPreferencesHelper with the context. setUserInfo persists a user and also pushes it into
 * the BaseInfo singleton.
 */
package com.ralvalor.statics.core;

import android.content.Context;
import android.support.annotation.Nullable;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.ralvalor.statics.bean.base.BaseInfo;
import com.ralvalor.statics.bean.base.UserInfo;
import com.ralvalor.statics.constant.BaseInfoConstant;
import com.ralvalor.statics.constant.StatConstant;
import com.ralvalor.statics.db.helper.SharedPreferencesHelper;
import com.ralvalor.statics.util.DeviceUtil;

/**
 * 初始化基本数据
 */
public class StatBaseData {

    public static void init(Context context, String appkey) {
        initLog();
        initBaseInfo(context, appkey);
        // BaseInfo's constructor reads the saved user from this helper, so BaseInfo.get() should
        // not run before this line has given the helper its context.
        SharedPreferencesHelper.getInstance().init(context);
    }

    public static void setUserInfo(UserInfo userInfo){
        // Persists first, then updates the in-memory singleton; if BaseInfo is built by this
        // get(), it reads the user just saved and is then set to the same value.
        SharedPreferencesHelper.getInstance().setUserInfo(userInfo);
        BaseInfo.get().setUserInfo(userInfo);
    }

    /**
     * 初始化appkey  versionCode softVersionName packageName
     * model os_version device_id imei
     * mac serial_no android_id
     */
    private static void initBaseInfo(Context context, String appkey) {
        BaseInfoConstant.APP_KEY =  appkey;
        BaseInfoConstant.APP_NAME = DeviceUtil.getAppName(context);
        BaseInfoConstant.PACKAGE_NAME = DeviceUtil.getPackageName(context);
        BaseInfoConstant.APP_VERSION_CODE = DeviceUtil.getAppVersionCode(context);
        BaseInfoConstant.APP_VERSION_NAME = DeviceUtil.getAppVersionName(context);
        BaseInfoConstant.SYSTEM_BRAND = DeviceUtil.getPhoneBrand();
        BaseInfoConstant.PHONE_MODEL = DeviceUtil.getPhoneModel();
        // getSystemVersion's result is stored as a String via String.valueOf.
        BaseInfoConstant.OS_VERSION =  String.valueOf(DeviceUtil.getSystemVersion());
        BaseInfoConstant.DEVICE_ID = DeviceUtil.getDeviceIdFromFile(context);
        BaseInfoConstant.IMEI = DeviceUtil.getIMEI(context);
        BaseInfoConstant.MAC = DeviceUtil.getMac(context);
        BaseInfoConstant.SERIAL_NO = DeviceUtil.getSerialNo();
        BaseInfoConstant.ANDROID_ID = DeviceUtil.getAndroidId(context);
    }

    public static void setDebugMode(boolean isDebug) {
        StatConstant.DEBUG = isDebug;
    }

    private static void initLog() {
        // Log lines carry the tag "Stat", with no thread info and zero method lines.
        FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .tag("Stat")
                .showThreadInfo(false)
                .methodCount(0)
                .build();

        // DEBUG is checked at each log call, so setDebugMode takes effect at once; init should run
        // only once, since each call adds another adapter.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return StatConstant.DEBUG;
            }
        });
    }
}
