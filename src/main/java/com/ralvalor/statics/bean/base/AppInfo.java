/*
 * Holds application and SDK identity strings. Each field copies the matching BaseInfoConstant
 * value when an instance is constructed, so a constant changed afterwards does not reach an
 * existing instance.
 */
package com.ralvalor.statics.bean.base;

import com.ralvalor.statics.constant.BaseInfoConstant;

/**
 * 应用信息:取自 StatBaseData 初始化时填写的 BaseInfoConstant
 */
public class AppInfo {
    private String appKey = BaseInfoConstant.APP_KEY;
    private String appName = BaseInfoConstant.APP_NAME;
    private String packageName = BaseInfoConstant.PACKAGE_NAME;
    private String appVersionName = BaseInfoConstant.APP_VERSION_NAME;
    private String appVersionCode = BaseInfoConstant.APP_VERSION_CODE;
    private String sdkVersionName = BaseInfoConstant.SDK_VERSION_NAME;
    private String sdkVersionCode = BaseInfoConstant.SDK_VERSION_CODE;
}
