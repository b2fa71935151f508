/*
 * Holds device and system identity strings, each copied from BaseInfoConstant when an instance is
 * constructed. Only the IMEI can be replaced afterwards, and whether it is present decides whether
 * the record counts as available.
 */
package com.ralvalor.statics.bean.base;

import android.text.TextUtils;

import com.ralvalor.statics.constant.BaseInfoConstant;

/**
 * 终端信息:取自 StatBaseData 初始化时填写的 BaseInfoConstant
 */
public class TerminalInfo {
    private String deviceId = BaseInfoConstant.DEVICE_ID;
    private String androidId = BaseInfoConstant.ANDROID_ID;
    private String imei = BaseInfoConstant.IMEI;
    private String mac = BaseInfoConstant.MAC;
    private String serialNo = BaseInfoConstant.SERIAL_NO;
    private String phoneModel = BaseInfoConstant.PHONE_MODEL;
    private String systemBrand = BaseInfoConstant.SYSTEM_BRAND;
    private String os = BaseInfoConstant.OS;
    private String osVersion = BaseInfoConstant.OS_VERSION;

    /**
     * Available once the IMEI is known.
     */
    public boolean isAvailable() {
        // TextUtils.isEmpty treats both null and "" as missing, so either one leaves the record
        // unavailable.
        return !TextUtils.isEmpty(imei);
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
