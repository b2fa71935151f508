/*
 * Lazily built singleton holding the app, terminal and user descriptors attached to uploads. The
 * user part is restored from SharedPreferencesHelper when one was saved, otherwise a fresh
 * UserInfo is used. get() also re-reads the IMEI into BaseInfoConstant and the terminal info
 * whenever the terminal info reports itself unavailable.
 */
package com.ralvalor.statics.bean.base;

import com.ralvalor.statics.constant.BaseInfoConstant;
import com.ralvalor.statics.core.StatManager;
import com.ralvalor.statics.db.helper.SharedPreferencesHelper;
import com.ralvalor.statics.util.DeviceUtil;

public class BaseInfo {
    private AppInfo appInfo = new AppInfo();
    private TerminalInfo terminalInfo = new TerminalInfo();
    private UserInfo userInfo;

    private static BaseInfo baseInfo;

    /**
     * Private so instances come only from get(); the persisted user is read once, at first
     * construction.
     */
    private BaseInfo() {
        UserInfo savedUserInfo = SharedPreferencesHelper.getInstance().getUserInfo();
        if (savedUserInfo != null) {
            userInfo = savedUserInfo;
        }else{
            userInfo = new UserInfo();
        }
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public TerminalInfo getTerminalInfo() {
        return terminalInfo;
    }

    public void setTerminalInfo(TerminalInfo terminalInfo) {
        this.terminalInfo = terminalInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public static BaseInfo get() {
        if(baseInfo == null){
            baseInfo = new BaseInfo();
        }
        // Runs on every get(), not only the first, so an unavailable terminal info triggers a new
        // IMEI lookup each call, using the context held by StatManager.
        if(!baseInfo.getTerminalInfo().isAvailable()){
            BaseInfoConstant.IMEI = DeviceUtil.getIMEI(StatManager.getInstance().getContext());
            baseInfo.getTerminalInfo().setImei(BaseInfoConstant.IMEI);
        }
        return baseInfo;
    }

}
