/*
 * Turns each non-empty line of a system log file into one SYSTEM LogBean and uploads them 1000 at
 * a time. Lines are not grouped into entries, and the time is the moment of reading, not parsed
 * from the text. Any beans left at the end of a file are sent before the file is deleted.
 */
package com.ralvalor.statics.log;

import android.text.TextUtils;

import com.ralvalor.statics.bean.log.LogBean;
import com.ralvalor.statics.bean.log.LogType;
import com.ralvalor.statics.bean.upload.FileUploadInfo;
import com.ralvalor.statics.util.FileUtils;

import java.util.List;

public class SystemLogWriteInterface extends BaseWriteInterface implements LogBeanWriteInterface{

    private List<LogBean> list;
    private int count;
    FileUploadInfo fileUploadInfo;

    public SystemLogWriteInterface(FileUploadInfo fileUploadInfo){
        this.fileUploadInfo = fileUploadInfo;
        list = fileUploadInfo.getLogBeanList();
        // This writer is built after the app directories are read, so count starts from whatever
        // read count the shared FileUploadInfo holds at that point.
        count = fileUploadInfo.getHasReadLineNum();
    }

    @Override
    public void writeByLine(String line) {
        if (!TextUtils.isEmpty(line)){
            count ++;
            LogBean preLogBean = new LogBean();
            preLogBean.setContent(line);
            preLogBean.setType(LogType.SYSTEM);
            preLogBean.setFileName(fileUploadInfo.getCurrentFile().getName());
            preLogBean.setTime(System.currentTimeMillis());
            list.add(preLogBean);
            fileUploadInfo.setHasReadLineNum(count);
            // For example, starting from 0, the thousandth non-empty line sends all 1000 beans and
            // count starts again at 0.
            if (count >= 1000) {
                send();
            }
        }
    }

    @Override
    public void onFileFinish() {
        if (!list.isEmpty()){
            send();
        }
        FileUtils.deleteFile(fileUploadInfo.getCurrentFile());
    }

    private void send(){
        sendLogToServer(list);
        list.clear();
        count = 0;
    }
}
