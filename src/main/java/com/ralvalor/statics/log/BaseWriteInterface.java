/*
 * Uploads log batches to the statistics API and keeps failures on disk. Each batch goes out as one
 * synchronous request. A non-success reply or an IOException marks the whole upload run as failed
 * in LogUploadManager. When asked, the failed request is also saved as JSON in the temp log
 * directory, where a later run resends it.
 */
package com.ralvalor.statics.log;

import android.os.Environment;

import com.ralvalor.statics.bean.http.LogRequestBean;
import com.ralvalor.statics.bean.http.ResponseBean;
import com.ralvalor.statics.bean.log.LogBean;
import com.ralvalor.statics.constant.StatConstant;
import com.ralvalor.statics.http.APIManager;
import com.ralvalor.statics.util.JSONUtil;
import com.ralvalor.statics.util.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

class BaseWriteInterface {


    /**
     * 把日志对象发送到服务器
     */
    protected boolean sendLogToServer(List<LogBean> list) {
        // Turns the LogBeans into one request and asks for a failed send to be saved to disk.
        LogRequestBean logRequestBean = LogRequestBean.convert(list);
        return sendLogToServer(logRequestBean,true);
    }

    protected boolean sendLogToServer(LogRequestBean logRequestBean,boolean failWriteToFile){
        try {
            // execute() runs the call synchronously on the calling thread and returns the reply.
            Response<ResponseBean> response = APIManager.getInstance().getStatApi().submitLog(logRequestBean).execute();
            if (response.isSuccessful()) {
                return true;
            }else {
                if (failWriteToFile){
                    writerToFile(JSONUtil.getJSONStr(logRequestBean));
                }
                // Records the failure and the server's error text on the singleton, which reports
                // them to the callback at the end of the run.
                LogUploadManager.getInstance().setSendSuccess(false,response.errorBody().string());
                return false;
            }
        } catch (IOException e) {
            if (failWriteToFile){
                writerToFile(JSONUtil.getJSONStr(logRequestBean));
            }
            LogUploadManager.getInstance().setSendSuccess(false,e.getMessage());
            return false;
        }
    }

    /**
     * Created on the first write and reused for later file names.
     */
    private DateFormat formatter;

    /**
     * 写入文件保存
     */
    private boolean writerToFile(String info){
        try {
            if (formatter == null){
                formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSS", Locale.getDefault());
            }
            // 生成时间
            String timer = formatter.format(new Date());
            // 生成文件名
            String fileName = "crash-" + timer + ".log";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File dir = new File(StatConstant.TEMP_LOG_DIR);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir.getAbsolutePath() + File.separator + fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileWriter opens the file to overwrite rather than append, so each file holds
                // exactly the one request written here.
                FileWriter fileWriter = new FileWriter(file);
                try (BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                    bufferedWriter.write(info);

                    bufferedWriter.flush();
                }
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e("writerToFile - "+e.getMessage());
        }
        return false;
    }
}
