/*
 * Drives one upload run over the log directories and reports the result through a callback. A run
 * first resends saved failures from the temp directory. It then feeds every file of each app log
 * directory to one AppLogWriteInterface and every file of each system log directory to one
 * SystemLogWriteInterface. Files are read in 1 MiB chunks and cut into lines at newline bytes;
 * each line goes to the writer, followed by onFileFinish for that file. A single FileUploadInfo
 * shared by all writers names the current file. Failures reported through setSendSuccess decide
 * between onSendSuccess and onSendFail.
 */
package com.ralvalor.statics.log;

import com.ralvalor.statics.bean.http.ResponseBean;
import com.ralvalor.statics.bean.upload.FileUploadInfo;
import com.ralvalor.statics.constant.StatConstant;
import com.ralvalor.statics.http.ObservableTransfor;
import com.ralvalor.statics.util.FileUtils;
import com.ralvalor.statics.util.ListUtil;
import com.ralvalor.statics.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class LogUploadManager {
    private static final LogUploadManager ourInstance = new LogUploadManager();

    /**
     * Shared by every writer of a run. It names the file being read and carries the list and read
     * count the writers start from.
     */
    private FileUploadInfo fileUploadInfo = new FileUploadInfo();
    /**
     * Reset at the start of each run. Any failed send sets it to false, and the run then ends in
     * onSendFail.
     */
    private boolean sendSuccess = true;
    private String message;

    public static LogUploadManager getInstance() {
        return ourInstance;
    }

    public void sendLogFileToServer(SendLogCallback callback){
        // The && stops at the first false, so when an app directory has files the system check is
        // skipped and systemLogDirs may stay null, which the loop below allows for. Only app and
        // system directories are checked, so files waiting in the temp directory alone do not
        // start a run.
        if (checkAppLogDirsIsEmpty() && checkSystemLogDirsIsEmpty()){
            if (callback != null) {
                callback.onSendFail("没有要上传的日志文件");
            }
            return;
        }
        sendSuccess = true;
        message = "";
        // The whole upload runs inside the Observable and emits one ResponseBean.
        // ObservableTransfor.io_main() sets the threads for the work and for the subscriber.
        Observable.create((ObservableEmitter<ResponseBean> e) -> {
            // 重新上传一次没发送成功的数据
            sendBusinessToServer(StatConstant.TEMP_LOG_DIR, new FailedLogWriteInterface(fileUploadInfo));
            // The temp directory is listed before any app or system batch is sent, so files saved
            // by failures later in this run wait for the next run.
            AppLogWriteInterface appLogWriteInterface = new AppLogWriteInterface(fileUploadInfo);
            if (appLogDirs!=null && appLogDirs.length>0){
                for (String appLogDir:appLogDirs){
                    sendBusinessToServer(appLogDir,appLogWriteInterface);
                }
            }
            SystemLogWriteInterface systemLogWriteInterface = new SystemLogWriteInterface(fileUploadInfo);
            if (systemLogDirs!=null && systemLogDirs.length>0){
                for (String systemLogDir:systemLogDirs){
                    sendBusinessToServer(systemLogDir,systemLogWriteInterface);
                }
            }
            ResponseBean responseBean = new ResponseBean();
            responseBean.setMessage(message);
            // The code is "1" when no send failed during the run and "0" otherwise, with the last
            // failure's message.
            responseBean.setCode(sendSuccess?"1":"0");
            e.onNext(responseBean);
        })
        .compose(ObservableTransfor.io_main())
        .subscribe(responseBean -> {
            if (responseBean.isSuccess()){
                if (callback != null) {
                    callback.onSendSuccess();
                }
            }else {
                if (callback != null) {
                    callback.onSendFail(responseBean.getMessage());
                }
            }
        }, throwable -> {
            throwable.printStackTrace();
            if (callback != null) {
                callback.onSendFail(throwable.getMessage());
            }
        });
    }

    private boolean checkAppLogDirsIsEmpty() {
        // A null list is replaced by the default app log directory, and the result is kept for the
        // run.
        appLogDirs = appLogDirs == null ? new String[]{StatConstant.DEFAULT_APP_LOG_DIR} : appLogDirs;
        for (String appLogDir:appLogDirs){
            boolean isEmpty = ListUtil.isEmpty(FileUtils.listFilesInDir(appLogDir));
            if (!isEmpty ){
                return false;
            }
        }
        return true;
    }

    private boolean checkSystemLogDirsIsEmpty() {
        systemLogDirs = systemLogDirs == null ? new String[]{StatConstant.DEFAULT_SYSTEM_LOG_DIR} : systemLogDirs;
        for (String systemLog:systemLogDirs){
            boolean isEmpty = ListUtil.isEmpty(FileUtils.listFilesInDir(systemLog));
            if (!isEmpty ){
                return false;
            }
        }
        return true;
    }


    /**
     * Reads each file of the folder in turn and ends each one with onFileFinish. A missing path or
     * a non-directory is logged and skipped.
     */
    private void sendBusinessToServer(String folder,LogBeanWriteInterface logBeanWriteInterface) {
        File dir = new File(folder);
        if (!dir.exists() || !dir.isDirectory()) {
            LogUtil.i("文件夹路径错误");
            return;
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            // This must come first, because the writers read the current file to name their
            // LogBeans and to delete it in onFileFinish.
            fileUploadInfo.setCurrentFile(file);
            upLoadFile(fileUploadInfo,logBeanWriteInterface);
            if (logBeanWriteInterface != null){
                logBeanWriteInterface.onFileFinish();
            }
        }
    }

// ------------------------------------上传文件-------------------

    private void upLoadFile(FileUploadInfo uploadInfo,LogBeanWriteInterface logBeanWriteInterface) {
        try {
            RandomAccessFile inraf = new RandomAccessFile(uploadInfo.getCurrentFile(), "r");
            if (inraf == null) {
                return;
            }
            FileChannel inch = inraf.getChannel();
            // 2 << 19 is 1,048,576 bytes, so each read takes up to 1 MiB.
            ByteBuffer rbuf = ByteBuffer.allocate(2 << 19);// 设置缓冲容量1M
            readByLine(inch, rbuf, "utf-8",logBeanWriteInterface);
        } catch (FileNotFoundException e) {
            LogUtil.d("TestFile--->The File doesn't not exist.");
        }
    }

    /**
     * Splits the channel's bytes into lines at each LF byte and hands them to the writer. Bytes
     * are gathered until a full line is present and only then decoded, so a multi-byte character
     * split across two reads stays whole. Read errors are printed, not rethrown, and the channel
     * is closed in any case.
     */
    private void readByLine(FileChannel inCh, ByteBuffer rbuf, String encode,LogBeanWriteInterface logBeanWriteInterface) {
        try {
            byte[] temp = new byte[0]; // 缓存不完整的一行字节数组，该行不包含换行符
            int startnum = 0; // 索引数
            int position = 0; // 缓存大小
            byte[] rbyte = null; // 每次读取缓冲的字节数组
            byte[] line = null; // 完整的一行字节数组（可能包含换行符）
            int LF = "\n".getBytes()[0];
            while ((inCh.read(rbuf)) != -1) {
                position = rbuf.position();
                rbyte = new byte[position];
                rbuf.flip();
                rbuf.get(rbyte);
                startnum = 0;
                for (int i = 0; i < rbyte.length; i++) {
                    if (rbyte[i] == LF) { // 如果读取到换行符，则读完这一整行
                        // For example, reading "ab\ncd" with temp empty, the LF at i=2 gives a
                        // line of 0+2-0+1=3 bytes, "ab\n", and writeByLine("ab"). "cd" is kept in
                        // temp, and a next read of "e\n" gives 2+1-0+1=4 bytes, passed as "cde".
                        line = new byte[temp.length + i - startnum + 1];
                        System.arraycopy(temp, 0, line, 0, temp.length); // 从上一个temp开始
                        // The line is passed on without its newline byte.
                        System.arraycopy(rbyte, startnum, line, temp.length, i - startnum + 1); // 到下一个换行符结束
                        startnum = i + 1;
                        temp = new byte[0]; // 初始化缓存
                        if (logBeanWriteInterface != null){
                            // An empty line arrives as "", and a carriage return before the LF
                            // stays at the end of the string.
                            logBeanWriteInterface.writeByLine(new String(line,0,line.length - 1,encode));
                        }
                    }
                }
                if (startnum < rbyte.length) { // 如果这组字节缓冲读取完后还留有没读数据(即一行被分成了连续的两组缓冲)
                    byte[] temp2 = new byte[temp.length + rbyte.length - startnum]; // 复制到temp
                    System.arraycopy(temp, 0, temp2, 0, temp.length);
                    System.arraycopy(rbyte, startnum, temp2, temp.length, rbyte.length - startnum);
                    temp = temp2;
                }
                // clear() readies the buffer for the next read; the carried bytes live in temp,
                // not in rbuf.
                rbuf.clear();
            }
            if (temp.length > 0) { // 如果读取最后一组缓冲时，没读到末尾换行符，则将剩余temp转成String
                line = new byte[temp.length];
                System.arraycopy(temp, 0, line, 0, temp.length);
                String str = new String(line, 0, line.length, encode);
                if (logBeanWriteInterface != null){
                    logBeanWriteInterface.writeByLine(str);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inCh.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by the writers' base class on each failed send, so the message left at the end of a
     * run is the last failure's.
     */
    public void setSendSuccess(boolean sendSuccess,String message) {
        this.sendSuccess = sendSuccess;
        this.message = message;
    }


    /**
     * Stays null until set or until the empty check fills in the default directory.
     */
    public String[] appLogDirs;
    public String[] systemLogDirs;

    public String[] getAppLogDirs() {
        return appLogDirs;
    }

    public void setAppLogDirs(String[] appLogDirs) {
        this.appLogDirs = appLogDirs;
    }

    public String[] getSystemLogDirs() {
        return systemLogDirs;
    }

    public void setSystemLogDirs(String[] systemLogDirs) {
        this.systemLogDirs = systemLogDirs;
    }
}
