/*
 * Room entity for one page visit in table page. Each row copies its session's id and start time,
 * so pages can be selected by session without a join. Each row also records an entry time and a
 * duration. PageDao_Impl binds these fields by position, in declaration order.
 */
package com.ralvalor.statics.db.dbFlow;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * 页面访问:表 page
 */
@Entity(tableName = "page")
public class Page {
    /**
     * An id of 0 means the row is not yet stored. The insert statement turns 0 into NULL so SQLite
     * assigns the next key, and a nonzero id replaces that row.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    @ColumnInfo(name = "session_id")
    private String sessionId;
    /**
     * A copy of the session's value, so it stays unchanged in this row even if the session row is
     * later updated or deleted.
     */
    @ColumnInfo(name = "session_start_time")
    private long sessionStartTime;
    @ColumnInfo(name = "page_id")
    private String pageId;
    @ColumnInfo(name = "page_name")
    private String pageName;
    /**
     * 进入页面的时间
     */
    private long ts;
    /**
     * A primitive long, so the column is NOT NULL and a visit still in progress can only be
     * recorded as some number, such as 0.
     */
    private long duration;
    /**
     * CollectionMode 的序号
     */
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public void setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
