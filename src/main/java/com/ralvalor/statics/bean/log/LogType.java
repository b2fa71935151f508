/*
 * Integer codes for the log categories: business 0, system 1, crash 2.
 */
package com.ralvalor.statics.bean.log;

/**
 * 日志的类型
 */
public class LogType {
    public final static int BUSINESS = 0;
    public final static int SYSTEM = 1;
    //记录崩溃日志
    public final static int CRASH = 2;
}
