/*
 * Room entity for one custom event in table custom_event. The event is linked to its session and
 * page only through the stored session_id, page_id and page_name values, and no foreign key is
 * declared. Every field except the id is a nullable string.
 */
package com.ralvalor.statics.db.dbFlow;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * 自定义事件:表 custom_event,content 为事件参数的 JSON
 */
@Entity(tableName = "custom_event")
public class CustomEvent {
    /**
     * autoGenerate: an id of 0 on insert lets SQLite choose the key, and the generated value is
     * what later rows are matched by.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    @ColumnInfo(name = "session_id")
    private String sessionId;
    @ColumnInfo(name = "page_id")
    private String pageId;
    @ColumnInfo(name = "page_name")
    private String pageName;
    /**
     * Stored as TEXT, so any ordering on this column in SQL compares text, not numbers; nothing
     * here parses or checks the format.
     */
    @ColumnInfo(name = "event_time")
    private String eventTime;
    /**
     * No uniqueness constraint, so the same event id can appear in many rows.
     */
    @ColumnInfo(name = "event_id")
    private String eventId;
    private String content;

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

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
