/*
 * Room entity for crash log rows in table log. With autoGenerate, an id of 0 on insert is treated
 * as unset and SQLite assigns the next key. session_id links an entry to a Session only by value;
 * no foreign key is declared, so deleting a session leaves its log rows in place.
 */
package com.ralvalor.statics.db.dbFlow;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * 崩溃日志:表 log
 */
@Entity(tableName = "log")
public class CrashLog {
    @PrimaryKey(autoGenerate = true)
    private long id;
    /**
     * A primitive long, so the column is NOT NULL and an unset time is stored as 0.
     */
    private long time;
    private String content;
    @ColumnInfo(name = "session_id")
    private String sessionId;
    /**
     * One of LogType.
     */
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
