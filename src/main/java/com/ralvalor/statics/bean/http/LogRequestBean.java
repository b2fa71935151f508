/*
 * Upload payload pairing a list of log entries with the shared BaseInfo singleton; convert()
 * builds one from a list, and isEmpty() tells the caller whether there is anything to send.
 */
package com.ralvalor.statics.bean.http;

import com.ralvalor.statics.bean.base.BaseInfo;
import com.ralvalor.statics.bean.log.LogBean;

import java.util.List;

/**
 * 上传的日志类:封装的上传信息
 */
public class LogRequestBean {
    private BaseInfo baseInfo;
    private List<LogBean> log;

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public List<LogBean> getLog() {
        return log;
    }

    public void setLog(List<LogBean> log) {
        this.log = log;
    }

    public static LogRequestBean convert(List<LogBean> list){
        LogRequestBean logRequestBean = new LogRequestBean();
        logRequestBean.setLog(list);
        // BaseInfo.get() hands back the shared instance, so every request built here references
        // the same object.
        logRequestBean.setBaseInfo(BaseInfo.get());
        return logRequestBean;
    }

    /**
     * 判断当前对象的信息是否不满足上传条件
     */
    public boolean isEmpty(){
        // A null list and a zero-size list both count as empty.
        return log == null || log.isEmpty();
    }

}
