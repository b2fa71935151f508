/*
 * Reads log files from fixed directories into bean lists. System logs give one LogBean per line,
 * stamped with the read time. Business logs are grouped into multi-line entries, each opened by a
 * header line matching reg, with time, level and line count taken from that header. Files in the
 * temp directory are each parsed whole as one JSON LogRequestBean, and empty ones are dropped.
 * parseTime and parseLevel are public and are also used by the business reader.
 */
package com.ralvalor.statics.util;

import android.text.TextUtils;

import com.ralvalor.statics.bean.http.LogRequestBean;
import com.ralvalor.statics.bean.log.LogBean;
import com.ralvalor.statics.bean.log.LogType;
import com.ralvalor.statics.constant.StatConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 读取文件工具类，用户读取崩溃日志和用户日志
 */
public class LogFileUtil {

    /**
     * A line starts a new entry when it begins with a timestamp such as "2019-03-01 12:00:00.123"
     * followed by two spaces, the pid, the tid and a level letter, as parseLevel reads it; the dot
     * is unescaped, so any character matches there.
     */
    private static final String reg = "20[1-9][0-9]-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{3}  [0-9]* [0-9]* [vVdDiIwWeE][.\\s\\S]*";

    /**
     * 获取所有日志文件
     *
     * @return 获取的日志列表。如果返回null，则表示没有日志文件
     */
    public static List<LogBean> getAppLogFromFile() {
        // Returns null when the app log directory is not a directory.
        return getAllFilesLog(StatConstant.DEFAULT_APP_LOG_DIR, LogType.BUSINESS);
    }

    public static List<LogBean> getSystemLogFromFile(){
        return getAllFilesLog(StatConstant.DEFAULT_SYSTEM_LOG_DIR, LogType.SYSTEM);
    }

    /**
     * A directory yields one bean per readable file, a plain file at that path yields itself, and
     * a missing path yields an empty list rather than null.
     */
    public static List<LogRequestBean> getTempLogFile(){
        File folderFile = new File(StatConstant.TEMP_LOG_DIR);
        List<LogRequestBean> resultList = new ArrayList<>();
        if (folderFile.isDirectory()) {
            File[] files = folderFile.listFiles();
            for (File file : files) {
                // Null comes back for unreadable, unparseable or empty content, so those files are
                // skipped.
                LogRequestBean temp = loadCrashLogFromFile(file);
                if(temp!=null){
                    resultList.add(temp);
                }
            }
        }else{
            if(folderFile.exists()){
                LogRequestBean temp = loadCrashLogFromFile(folderFile);
                if(temp!=null){
                    resultList.add(temp);
                }
            }
        }
        return resultList;
    }

    /**
     * 遍历指定文件路径下的所有文件，将文件数据解析成日志对象，返回一个list集合
     *
     * @param folderPath 日志文件夹路径
     * @param logType 日志类型，1为系统日志，其余按业务日志读取
     * @return 日志列表。路径不是文件夹时返回null
     */
    private static List<LogBean> getAllFilesLog(String folderPath, int logType) {
        File folderFile = new File(folderPath);
        if (folderFile.isDirectory()) {
            List<LogBean> resultList = new ArrayList<>();
            File[] files = folderFile.listFiles();
            for (File file : files) {
                List<LogBean> tempList;
                // Only LogType.SYSTEM is read line by line; every other type goes through the
                // business parser.
                if(logType==LogType.SYSTEM){
                    tempList = readSystemTxtFile(file, logType);
                }else{
                    tempList = readBusinessTxtFile(file,logType);
                }
                // Null results (subdirectories or read failures) and empty files add nothing.
                if(tempList!=null && !tempList.isEmpty()){
                    resultList.addAll(tempList);
                }
            }
            return resultList;
        } else {
            // Null tells a missing folder apart from an empty one, which yields an empty list.
            return null;
        }
    }

    /**
     * 按行读取系统日志文本，返回所有日志的列表
     * @param file 要读取的文件
     * @param logType 要读取的文件的日志类型
     * @return 读取到的日志列表
     */
    private static List<LogBean> readSystemTxtFile(File file, int logType) {
        List<LogBean> newList = new ArrayList<>();
        try {
            // Subdirectories are not descended into; the caller skips the null.
            if (file.isDirectory()) {
                LogUtil.d("TestFile--->The File doesn't not exist.");
                return null;
            } else {
                InputStream instream = new FileInputStream(file);
                if (instream != null) {
                    // Uses the platform default charset, unlike the business reader, which forces
                    // UTF-8.
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line;
                    //分行读取
                    while ((line = buffreader.readLine()) != null) {
                        LogBean logBean = new LogBean();
                        logBean.setContent(line);
                        logBean.setType(logType);
                        // Time is when the file was read, not taken from the line; no level or
                        // line count is set.
                        logBean.setTime(System.currentTimeMillis());
                        logBean.setFileName(file.getName());
                        newList.add(logBean);
                    }
                    instream.close();
                }
            }
        } catch (java.io.FileNotFoundException e) {
            LogUtil.d("TestFile--->The File doesn't not exist.");
            // Any read failure discards the whole file, including lines already collected.
            return null;
        } catch (IOException e) {
            LogUtil.d("TestFile--->" + e.getMessage());
            return null;
        }
        return newList;
    }

    /**
     * 按行读取文本，返回所有日志的列表。
     * @param file 要读取的文件
     * @param logType 要读取的文件的日志类型
     * @return 读取到的日志行列表
     */
    private static List<LogBean> readBusinessTxtFile(File file, int logType) {
        List<LogBean> newList = new ArrayList<>();
        try {
            if (file.isDirectory()) {
                LogUtil.d("TestFile--->The File doesn't not exist.");
                return null;
            } else {
                InputStream instream = new FileInputStream(file);
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(instream,"UTF-8");
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line;
                    StringBuilder stringBuilder = new StringBuilder();
                    // Counts the lines of the entry being built, header included.
                    int lineCount = 0;
                    LogBean preLogBean;
                    //分行读取
                    while ((line = buffreader.readLine()) != null) {
                        lineCount ++;
                        // A header line closes the previous entry and starts a new one.
                        if (line.matches(reg)) {
                            // Only empty before the first line of the file; lines before the first
                            // header form an entry that starts with a newline, so its time falls
                            // back to now and its level to -1.
                            if (stringBuilder.length() > 0) {
                                preLogBean = new LogBean();
                                preLogBean.setContent(stringBuilder.toString());
                                preLogBean.setType(logType);
                                preLogBean.setFileName(file.getName());
                                // lineCount here includes the new header line, which belongs to
                                // the next entry.
                                preLogBean.setLineCount(lineCount - 1);
                                // Time and level come from the flushed entry's own header line.
                                preLogBean.setTime(parseTime(stringBuilder.toString()));
                                preLogBean.setLevel(parseLevel(stringBuilder.toString()));
                                newList.add(preLogBean);
                                stringBuilder.delete(0, stringBuilder.length());
                            }
                            // The header is the first line of the following entry.
                            lineCount = 1;
                            stringBuilder.append(line);
                        } else {
                            // Continuation lines, such as stack trace lines, join the current
                            // entry with a newline.
                            stringBuilder.append("\n").append(line);
                        }
                    }
                    //最后剩下的
                    if (!TextUtils.isEmpty(stringBuilder)) {
                        LogBean lastLogBean = new LogBean();
                        lastLogBean.setContent(stringBuilder.toString());
                        lastLogBean.setType(logType);
                        // The trailing [.\s\S]* in reg also spans newlines, so a multi-line entry
                        // still matches when its first line is a header.
                        if(lastLogBean.getContent().matches(reg)){
                            lastLogBean.setTime(parseTime(stringBuilder.substring(0,23)));
                            lastLogBean.setLevel(parseLevel(stringBuilder.toString()));
                        }else{
                            // Reached only when the file held no header at all.
                            lastLogBean.setTime(System.currentTimeMillis());
                            lastLogBean.setLevel(-1);
                        }
                        lastLogBean.setFileName(file.getName());
                        // Not reset after the loop, so this counts the last entry's lines. Trace:
                        // header A, continuation, header B gives lineCount 3 at B, so A gets 2,
                        // the count resets to 1, and B gets 1.
                        lastLogBean.setLineCount(lineCount);
                        newList.add(lastLogBean);
                    }
                    instream.close();
                    buffreader.close();
                }
            }
        } catch (java.io.FileNotFoundException e) {
            LogUtil.d("TestFile--->The File doesn't not exist.");
            return null;
        } catch (IOException e) {
            LogUtil.d("TestFile--->" + e.getMessage());
            return null;
        }
        return newList;
    }

    private static long getTimeFromFileName(String fileName) {
        // Every "crash-" and ".log" is removed, not just a prefix and suffix; the rest must fit
        // the hyphenated pattern below or 0 is returned.
        String timeStr = fileName.replace("crash-", "").replace(".log", "");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSS", Locale.getDefault());
        try {
            Date date = simpleDateFormat.parse(timeStr);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 从文件中加载崩溃日志类
     * @param f 崩溃日志文件
     * @return 崩溃日志类实例
     */
    private static LogRequestBean loadCrashLogFromFile(File f) {
        //连接器，用于复制字符串  
        StringBuilder content = new StringBuilder();
        //用于存储每一行的字符串  
        String line = null;
        //读取文件的每一行,结束时关闭 Reader 流
        try (BufferedReader bre = new BufferedReader(new FileReader(f))) {
            while ((line = bre.readLine()) != null) {
                // Rebuilds the file text with newline endings so it can be parsed as one JSON
                // document.
                content.append(line + "\n");
            }
            LogRequestBean logRequestBean = JSONUtil.getObjectFromJson(content.toString(), LogRequestBean.class);
            // Any exception in reading, parsing or this isEmpty check ends in the null return
            // below.
            return logRequestBean.isEmpty()?null:logRequestBean;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One shared formatter in the default locale, reused by every parseTime call.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    /**
     * 解析每行日志的时间，取前23个字符
     * @param line 当前行的日志内容
     * @return 对应的时间戳。解析失败则返回当前时间
     */
    public static long parseTime(String line) {
        try {
            // A line shorter than 23 characters has no time either.
            return format.parse(line.substring(0,23)).getTime();
        } catch (ParseException | StringIndexOutOfBoundsException e) {
            // A missing or malformed time falls back to the current time, so entries never get 0.
            return System.currentTimeMillis();
        }
    }

    /**
     * 从每行获取日志的级别
     * @param line 当前行的日志内容
     * @return 日志的级别。-1：未知
     */
    public static int parseLevel(String line) {
        // Maps V, D, I, W and E to 0 through 4. Only uppercase letters count, so a header with a
        // lowercase level that reg accepts gets -1. The tail pattern lets a whole multi-line entry
        // be passed in.
        if(line.matches("20[1-9][0-9]-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{3}  [0-9]* [0-9]* [V][.\\s\\S]*")){
            return 0;
        }else if(line.matches("20[1-9][0-9]-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{3}  [0-9]* [0-9]* [D][.\\s\\S]*")){
            return 1;
        }else if (line.matches("20[1-9][0-9]-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{3}  [0-9]* [0-9]* [I][.\\s\\S]*")) {
            return 2;
        }else if (line.matches("20[1-9][0-9]-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{3}  [0-9]* [0-9]* [W][.\\s\\S]*")) {
            return 3;
        }else if (line.matches("20[1-9][0-9]-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{3}  [0-9]* [0-9]* [E][.\\s\\S]*")) {
            return 4;
        }else{
            return -1;
        }
    }
}
