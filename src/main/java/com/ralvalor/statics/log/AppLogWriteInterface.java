/*
 * Groups the lines of an app log file into entries and uploads them in batches. A line matching
 * the timestamp-and-level header pattern starts a new entry. Any other line is joined to the
 * buffered entry with a newline. When the next header arrives, the buffered text becomes a
 * BUSINESS LogBean in the list taken from the FileUploadInfo, and the batch is sent once more than
 * 1000 lines have been counted since the last send. One instance serves every file of every app
 * log directory, so the buffer and counter carry across files until a send or onFileFinish resets
 * them.
 */
package com.ralvalor.statics.log;

import com.ralvalor.statics.bean.log.LogBean;
import com.ralvalor.statics.bean.log.LogType;
import com.ralvalor.statics.bean.upload.FileUploadInfo;
import com.ralvalor.statics.util.FileUtils;
import com.ralvalor.statics.util.LogFileUtil;

import java.util.List;

public class AppLogWriteInterface extends BaseWriteInterface implements LogBeanWriteInterface {
    /**
     * Holds the text of the entry being assembled, from its header line through any lines that
     * follow it.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    private List<LogBean> newList;
    /**
     * Counts lines since the last send. It starts from the count stored in the FileUploadInfo and
     * is copied back into it as lines are handled.
     */
    private int hasReadLineNum;
    private FileUploadInfo fileUploadInfo;

    public AppLogWriteInterface(FileUploadInfo fileUploadInfo) {
        this.newList = fileUploadInfo.getLogBeanList();
        this.fileUploadInfo = fileUploadInfo;
        hasReadLineNum = fileUploadInfo.getHasReadLineNum();
    }

    @Override
    public void writeByLine(String line) {
        if (line == null) {
            return;
        }
        hasReadLineNum++;
        if (hasReadLineNum<1500){
            // A header line has a date starting with 20, a time with milliseconds, two spaces, two
            // space-separated number fields and then one of the level letters V, D, I, W or E.
            if (line.matches("20[1-9][0-9]-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{3}  [0-9]* [0-9]* [VDIWE][.\\s\\S]*")) {
                if (stringBuilder.length() > 0) {
                    addPreLogBean();
                    fileUploadInfo.setHasReadLineNum(hasReadLineNum);
                    // The size check runs only on header lines, so a batch is never sent in the
                    // middle of an entry in this branch.
                    if (hasReadLineNum > 1000) {
                        send();
                    }
                    stringBuilder.delete(0, stringBuilder.length());
                }
                stringBuilder.append(line);
            }else {
                stringBuilder.append("\n").append(line);
                fileUploadInfo.setHasReadLineNum(hasReadLineNum);
            }
        }else {
            if (line.matches("20[1-9][0-9]-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{3}  [0-9]* [0-9]* [VDIWE][.\\s\\S]*")) {
                if (stringBuilder.length() > 0) {
                    addPreLogBean();
                    fileUploadInfo.setHasReadLineNum(hasReadLineNum);
                    if (hasReadLineNum > 1000) {
                        send();
                    }
                    stringBuilder.delete(0, stringBuilder.length());
                }
                stringBuilder.append(line);
            }else {
                stringBuilder.append("\n").append(line);
                addPreLogBean();
                send();
                stringBuilder.delete(0, stringBuilder.length());
            }
        }
    }

    /**
     * Builds a BUSINESS LogBean from the buffered text. LogFileUtil takes the time and level from
     * that text, and the file name comes from the file being read.
     */
    private void addPreLogBean(){
        LogBean preLogBean = new LogBean();
        preLogBean.setContent(stringBuilder.toString());
        preLogBean.setType(LogType.BUSINESS);
        preLogBean.setFileName(fileUploadInfo.getCurrentFile().getName());
        preLogBean.setTime(LogFileUtil.parseTime(stringBuilder.toString()));
        preLogBean.setLevel(LogFileUtil.parseLevel(stringBuilder.toString()));
        newList.add(preLogBean);
    }

    @Override
    public void onFileFinish() {
        // 处理末尾剩下来的日志
        if (stringBuilder.length()>0){
            addPreLogBean();
            send();
            stringBuilder.delete(0,stringBuilder.length());
        }
        // The file is deleted even when the buffer was empty. A batch that fails to send is saved
        // by the base class in the temp directory.
        FileUtils.deleteFile(fileUploadInfo.getCurrentFile());
    }

    /**
     * Resets the stored and local counters to 0, then uploads. The list is cleared whatever the
     * result, because sendLogToServer saves a failed batch to a temp file when storage is mounted.
     */
    private void send() {
        fileUploadInfo.setHasReadLineNum(0);
        hasReadLineNum = 0;
        sendLogToServer(newList);
        newList.clear();
    }
}
