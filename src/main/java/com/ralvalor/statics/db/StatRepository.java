/*
 * Storage contract for statistics. Each kind of record is stored singly and sessions can be
 * updated in place. Upload data is read as one request bean, then removed by session id or all at
 * once.
 */
package com.ralvalor.statics.db;

import com.ralvalor.statics.bean.http.UserActionRequestBean;
import com.ralvalor.statics.db.dbFlow.CrashLog;
import com.ralvalor.statics.db.dbFlow.CustomEvent;
import com.ralvalor.statics.db.dbFlow.Page;
import com.ralvalor.statics.db.dbFlow.Session;

import java.util.List;

public interface StatRepository {

    void storeLog(final CrashLog log);

    void storeCustomEvent(final CustomEvent event);

    void storePage(final Page page);

    UserActionRequestBean getAllDataByRoom(int offset);

    void deleteSessionByIds(List<String> sessionIds);

    void clearPageCustomEventAndCrashLog();

    void updateSessionComplete();

    void storeSession(Session session);

    void updateSessionEndTime(Session session);

    int getSessionCount();

}
