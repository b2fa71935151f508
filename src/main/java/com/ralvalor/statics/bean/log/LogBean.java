/*
 * Plain carrier for one uploaded log record. The accessors store and return values unchanged, so
 * nothing in this class keeps the level or type within their documented ranges.
 */
package com.ralvalor.statics.bean.log;

/**
 * 一条上传的日志
 */
public class LogBean {
    private long time;
    /**
     * 0 to 4 for V, D, I, W, E; -1 when unknown.
     */
    private int level;
    /**
     * One of LogType.
     */
    private int type;
    private String content;
    private String fileName;
    private int lineCount;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getLevel() {
        return level;
    }

    /**
     * No range check: a level outside -1 to 4 is stored exactly as given.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public int getType() {
        return type;
    }

    /**
     * Accepts any int; only the callers keep it to the LogType values.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }
}
