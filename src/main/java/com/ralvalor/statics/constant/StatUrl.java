/*
 * Non-instantiable holder of server base URLs, endpoint paths, and network settings: a timeout
 * value of 50 * 1000 = 50000 and a retry count of 3.
 */
package com.ralvalor.statics.constant;

/**
 * 网络连接类
 */
public class StatUrl {
    private StatUrl() {

    }
    /**
     * Both base URLs are non-final, so they can be reassigned at runtime.
     */
    public static String BASE_URL = "https://stat-test.example/";
    public static String BASE_SETTING_URL = "https://203.0.113.57:8888";

    public static final String LOG_UPLOAD = "lsms/sdkdata/api/log/save";
    //用于获取日志配置信息
    public static final String GET_SETTING = "udcms/public/getAppStatus";

    //通过id获取部门信息
    public static final String GET_DEPT_ID_BY_USERID = "udcms/public/getDeptIdByUserId";

    public static final String BASE_PREFIX = "https://";
    public static final int TIME_OUT = 50 * 1000;
    public static final int RETRY_TIMES = 3;

    public static final String PARAMS_KEY = "data_body";
}
