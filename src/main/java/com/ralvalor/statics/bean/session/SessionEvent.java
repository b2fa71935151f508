/*
 * Upload form of one session: its id, time span and completion flag, the Page rows recorded in it,
 * and its custom events as string maps. Callers fill it through setters. isEmpty lets them skip
 * sessions that carry neither pages nor events, and it ignores the time fields.
 */
package com.ralvalor.statics.bean.session;

import com.ralvalor.statics.db.dbFlow.Page;
import com.ralvalor.statics.util.ListUtil;

import java.util.List;
import java.util.Map;

/**
 * 上传的 session:时间及其页面和自定义事件
 */
public class SessionEvent {
    private String sessionId;
    private long startTime;
    private long endTime;
    private long duration;
    private boolean complete;
    private List<Page> pages;
    private List<Map<String, String>> customEvent;

    /**
     * A session with neither pages nor custom events has nothing to report.
     */
    public boolean isEmpty() {
        // Both lists must be empty for a true result; a single page with no custom events, for
        // example, makes the session non-empty.
        return ListUtil.isEmpty(pages) && ListUtil.isEmpty(customEvent);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Stored as given; it is not computed from startTime and endTime here.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public List<Page> getPages() {
        return pages;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public List<Map<String, String>> getCustomEvent() {
        return customEvent;
    }

    public void setCustomEvent(List<Map<String, String>> customEvent) {
        this.customEvent = customEvent;
    }
}
