/*
 * Process-wide static fields holding app, device and user identity values. Most are mutable and
 * filled at runtime, several by StatBaseData.initBaseInfo and IMEI also by BaseInfo.get, while the
 * SDK version code, version name and OS name are fixed.
 */
package com.ralvalor.statics.constant;

public class BaseInfoConstant {

    /**
     * Set from DeviceUtil.getDeviceIdFromFile during StatBaseData.init.
     */
    public static String DEVICE_ID;
    public static String  ANDROID_ID;
    public static final String SDK_VERSION_CODE = "45";
    public static final String SDK_VERSION_NAME = "1.0.0.5";
    public static final String OS = "Android";
    public static String USER_NAME;
    public static String APP_KEY;
    public static String PACKAGE_NAME;
    public static String APP_NAME;
    public static String APP_VERSION_NAME;
    public static String APP_VERSION_CODE;
    public static String PHONE_MODEL;
    public static String SYSTEM_BRAND;
    public static String OS_VERSION;
    public static String IMEI;
    public static String MAC;
    public static String SERIAL_NO;
    //登录返回的信息
    public static String USER_ID;
    //登录用的用户账号
    public static String USER_ACCOUNT;
    public static String SN;
}
