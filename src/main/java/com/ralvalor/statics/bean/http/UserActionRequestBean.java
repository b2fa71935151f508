/*
 * Upload payload for user-action data, combining the shared BaseInfo with session events, log
 * entries and a database row id. convert() fills only the base info and logs and leaves session
 * null, so isEmpty() then depends on what ListUtil reports for the log list and the unset session.
 */
package com.ralvalor.statics.bean.http;

import com.ralvalor.statics.bean.base.BaseInfo;
import com.ralvalor.statics.bean.log.LogBean;
import com.ralvalor.statics.bean.session.SessionEvent;
import com.ralvalor.statics.util.ListUtil;

import java.util.List;

public class UserActionRequestBean {
    /**
     * Not set by convert(), so it stays 0 until setDataBaseId is called.
     */
    protected long dataBaseId;
    private BaseInfo baseInfo;
    private List<SessionEvent> session;
    private List<LogBean> log;

    public static UserActionRequestBean convert(List<LogBean> list){
        UserActionRequestBean userActionRequestBean = new UserActionRequestBean();
        userActionRequestBean.setBaseInfo(BaseInfo.get());
        userActionRequestBean.setLog(list);
        return userActionRequestBean;
    }

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public List<SessionEvent> getSession() {
        return session;
    }

    public void setSession(List<SessionEvent> session) {
        this.session = session;
    }

    public List<LogBean> getLog() {
        return log;
    }

    public void setLog(List<LogBean> log) {
        this.log = log;
    }

    public long getDataBaseId() {
        return dataBaseId;
    }

    public void setDataBaseId(long dataBaseId) {
        this.dataBaseId = dataBaseId;
    }

    /**
     *  判断当前对象的信息是否不满足上传条件
     */
    public boolean isEmpty(){
        // Empty only when ListUtil reports both lists empty; a single log entry with no sessions
        // is enough to count as non-empty.
        return ListUtil.isEmpty(session) && ListUtil.isEmpty(log);
    }
}
