/*
 * Lists two upload timings: once at app start, or repeatedly at intervals.
 */
package com.ralvalor.statics.enmus;

public enum ReportPolicy {

    //启动时上传
     APP_START,
    //间隔上传
     INTERVAL


}
