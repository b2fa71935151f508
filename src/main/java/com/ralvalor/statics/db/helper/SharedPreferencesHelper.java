package com.ralvalor.statics.db.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralvalor.statics.bean.base.UserInfo;
import com.ralvalor.statics.util.JSONUtil;
import com.ralvalor.statics.util.PreferenceWrapper;

/**
 * sdk 保存在 SharedPreferences 中的数据:用户信息、sdk 开关及其他字符串
 */
public class SharedPreferencesHelper {
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_SDK_ENABLE = "sdk_enable";

    private static final SharedPreferencesHelper ourInstance = new SharedPreferencesHelper();

    private SharedPreferences preferences;

    public static SharedPreferencesHelper getInstance() {
        return ourInstance;
    }

    private SharedPreferencesHelper() {
    }

    public void init(Context context) {
        preferences = PreferenceWrapper.getDefault(context);
    }

    /**
     * Returns null when no user is saved.
     */
    public UserInfo getUserInfo() {
        String json = getString(KEY_USER_INFO);
        return TextUtils.isEmpty(json) ? null : JSONUtil.getObjectFromJson(json, UserInfo.class);
    }

    /**
     * A null user removes the saved one.
     */
    public void setUserInfo(UserInfo userInfo) {
        putString(KEY_USER_INFO, userInfo == null ? null : JSONUtil.getJSONStr(userInfo));
    }

    /**
     * The settings server's last answer; off until it has answered once.
     */
    public boolean getSdkEnable() {
        return preferences.getBoolean(KEY_SDK_ENABLE, false);
    }

    public void setSdkEnable(boolean enable) {
        preferences.edit().putBoolean(KEY_SDK_ENABLE, enable).commit();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * Written at once, since a crash may end the process right after.
     */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
