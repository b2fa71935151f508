/*
 * Mutable holder tying a current file to a list of log entries and a count of lines read.
 */
package com.ralvalor.statics.bean.upload;

import com.ralvalor.statics.bean.log.LogBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUploadInfo {
    private File currentFile;
    /**
     * Starts as an empty list rather than null, so it can be appended to at once unless
     * setLogBeanList replaces it.
     */
    private List<LogBean> logBeanList = new ArrayList<LogBean>();
    /**
     * Defaults to 0 for a fresh holder.
     */
    private int hasReadLineNum;

    public File getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(File currentFile) {
        this.currentFile = currentFile;
    }

    public List<LogBean> getLogBeanList() {
        return logBeanList;
    }

    public void setLogBeanList(List<LogBean> logBeanList) {
        this.logBeanList = logBeanList;
    }

    public int getHasReadLineNum() {
        return hasReadLineNum;
    }

    public void setHasReadLineNum(int hasReadLineNum) {
        this.hasReadLineNum = hasReadLineNum;
    }
}
