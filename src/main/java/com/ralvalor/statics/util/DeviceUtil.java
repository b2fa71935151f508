/*
 * Gathers facts about the app and the device for the statistics SDK. The app facts are the appKey
 * meta-data, name, package, version and the process name read from /proc. The device facts are
 * brand, model, API level, serial, Android id, IMEI and Wi-Fi MAC. A random id is also created
 * once and kept in a file. Lookups that can fail with a missing package, a denied permission or
 * unreadable I/O return null rather than throw, so callers must check for null.
 */
package com.ralvalor.statics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * 应用及设备信息
 */
public class DeviceUtil {

    /**
     * 应用 manifest 中保存 appKey 的 meta-data 名称
     */
    public static final String APP_KEY_META_DATA = "STAT_APP_KEY";

    /**
     * If this name changes, existing installs no longer find their stored file and each mints a
     * new id on its next read.
     */
    private static final String DEVICE_ID_FILE = "stat_device_id";

    /**
     * Returns null when the application declares no such meta-data.
     */
    public static String getAppKeyFromManifest(Context context) {
        try {
            // GET_META_DATA is needed or metaData stays null. Bundle.getString gives null when the
            // key is absent or not a string.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(APP_KEY_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The process name is the first part of /proc/PID/cmdline; null when that cannot be read.
     */
    public static String getProcessName(int pid) {
        // cmdline holds the process arguments separated by NUL bytes. Since it has no newline,
        // readLine returns all of it at once.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            // For "com.app:push\0" the cut keeps "com.app:push". With no NUL the whole line is
            // used.
            int end = line.indexOf('\0');
            return (end >= 0 ? line.substring(0, end) : line).trim();
        } catch (IOException e) {
            return null;
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * versionCode is turned into text, e.g. 12 becomes "12". It is null when the own package
     * cannot be looked up.
     */
    public static String getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : String.valueOf(info.versionCode);
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    /**
     * Looks up the calling app's own package with no extra flags. A NameNotFoundException becomes
     * null, which the two version getters pass on.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * A random id kept in the app's files folder, so it stays the same across starts.
     */
    public static String getDeviceIdFromFile(Context context) {
        File file = new File(context.getFilesDir(), DEVICE_ID_FILE);
        // Any I/O failure in reading or writing is logged and gives null, and nothing is stored,
        // so the next call tries again.
        try {
            if (file.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    String id = reader.readLine();
                    // An empty or missing first line is treated as no id, so a fresh one is made
                    // and overwrites the file.
                    if (id != null && !id.isEmpty()) {
                        return id;
                    }
                }
            }
            // The new UUID is written before it is returned, so later calls read back the same
            // value.
            String id = UUID.randomUUID().toString();
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(id);
            }
            return id;
        } catch (IOException e) {
            LogUtil.e("device id - " + e.getMessage());
            return null;
        }
    }

    /**
     * Null without the READ_PHONE_STATE permission or a phone.
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The manager may be absent and getDeviceId may itself return null. A missing
            // permission throws SecurityException, which is mapped to null.
            return manager == null ? null : manager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getMac(Context context) {
        try {
            // The Wi-Fi service is fetched from the application context. A null manager or null
            // connection info gives null.
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager == null ? null : manager.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getSerialNo() {
        return Build.SERIAL;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
