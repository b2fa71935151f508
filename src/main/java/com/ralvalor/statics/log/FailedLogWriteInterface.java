/*
 * Resends requests that earlier failures saved as JSON files. The lines of a file are joined into
 * one string and parsed into a LogRequestBean when the file ends. That request is sent without
 * saving a new copy on failure. The file is deleted only after a successful send and otherwise
 * stays for the next run.
 */
package com.ralvalor.statics.log;

import com.ralvalor.statics.bean.http.LogRequestBean;
import com.ralvalor.statics.bean.upload.FileUploadInfo;
import com.ralvalor.statics.util.FileUtils;
import com.ralvalor.statics.util.JSONUtil;

class FailedLogWriteInterface extends BaseWriteInterface implements LogBeanWriteInterface{
    StringBuilder stringBuilder = new StringBuilder();
    FileUploadInfo fileUploadInfo;

    public FailedLogWriteInterface(FileUploadInfo fileUploadInfo){
        this.fileUploadInfo = fileUploadInfo;
    }

    @Override
    public void writeByLine(String line) {
        // Lines come without their newline, which JSON does not need between tokens.
        stringBuilder.append(line);
    }

    @Override
    public void onFileFinish() {
        LogRequestBean logRequestBean = JSONUtil.getObjectFromJson(stringBuilder.toString(), LogRequestBean.class);
        // Cleared before sending, so the next file starts with an empty buffer whatever the
        // result.
        stringBuilder.delete(0,stringBuilder.length());
        boolean isSuccess = sendLogToServer(logRequestBean,false);
        if (isSuccess){
            FileUtils.deleteFile(fileUploadInfo.getCurrentFile());
        }
    }
}
