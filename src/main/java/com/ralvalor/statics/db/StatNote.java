/*
 * Plain mutable holder with a nullable Long id and four strings, for a session, its pages, custom
 * events and log events; it has no behaviour beyond its getters and setters. Its three
 * constructors give an empty note, a note with only an id, or a fully filled note.
 */
package com.ralvalor.statics.db;

public class StatNote {

    /**
     * Boxed Long, so an unset id is null rather than 0.
     */
    private Long id;
    private String session;
    private String pages;
    private String customEvent;
    private String logEvent;

    public StatNote() {
    }

    public StatNote(Long id) {
        this.id = id;
    }

    public StatNote(Long id, String session, String pages, String customEvent, String logEvent) {
        this.id = id;
        this.session = session;
        this.pages = pages;
        this.customEvent = customEvent;
        this.logEvent = logEvent;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getPages() {
        return pages;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public String getCustomEvent() {
        return customEvent;
    }

    public void setCustomEvent(String customEvent) {
        this.customEvent = customEvent;
    }

    public String getLogEvent() {
        return logEvent;
    }

    public void setLogEvent(String logEvent) {
        this.logEvent = logEvent;
    }

}
