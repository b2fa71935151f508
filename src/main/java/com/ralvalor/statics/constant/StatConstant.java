package com.ralvalor.statics.constant;

import android.os.Environment;

import com.ralvalor.statics.enmus.CollectionMode;

import java.io.File;

/**
 * SDK 运行时的设置,由 StatManager.init 及其 StatOptions 填写
 */
public class StatConstant {
    private StatConstant() {
    }

    /**
     * 是否打印 sdk 日志
     */
    public static boolean DEBUG = false;

    /**
     * 收集模式,开启 sdk 时设置
     */
    public static CollectionMode COLLECTION_MODE = CollectionMode.AUTO;

    /**
     * 上传间隔(毫秒),不小于 1 分钟
     */
    public static long REPORT_INTERVAL = 60 * 1000L;

    /**
     * 询问设置服务 sdk 开关的间隔(毫秒)
     */
    public static final long GET_CONFIG_INTERVAL = 30 * 60 * 1000L;

    private static final String LOG_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "stat" + File.separator;

    /**
     * 上传失败的日志以 JSON 保存在这里,下次上传时重发
     */
    public static final String TEMP_LOG_DIR = LOG_ROOT + "temp";

    /**
     * 默认的业务日志目录
     */
    public static final String DEFAULT_APP_LOG_DIR = LOG_ROOT + "app";

    /**
     * 默认的系统日志目录
     */
    public static final String DEFAULT_SYSTEM_LOG_DIR = LOG_ROOT + "system";
}
