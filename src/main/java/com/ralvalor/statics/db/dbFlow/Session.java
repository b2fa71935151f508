/*
 * Room entity for table session, keyed by a string id rather than a generated number. newSession
 * builds a session with a random UUID and the current wall-clock time. The end time stays 0 and
 * complete stays false until callers set them.
 */
package com.ralvalor.statics.db.dbFlow;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.util.UUID;

/**
 * 会话:表 session。endTime 为 0 表示尚未进入后台
 */
@Entity(tableName = "session")
public class Session {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "session_id")
    private String sessionId = "";
    @ColumnInfo(name = "start_time")
    private long startTime;
    @ColumnInfo(name = "end_time")
    private long endTime;
    private boolean complete;

    /**
     * 以当前时间开始一个新的 session
     */
    public static Session newSession() {
        Session session = new Session();
        // A random UUID string gives each new session a distinct key, so inserting it does not
        // replace an existing row.
        session.setSessionId(UUID.randomUUID().toString());
        // System.currentTimeMillis is wall-clock time and moves if the device clock is changed.
        session.setStartTime(System.currentTimeMillis());
        return session;
    }

    @NonNull
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(@NonNull String sessionId) {
        this.sessionId = sessionId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
