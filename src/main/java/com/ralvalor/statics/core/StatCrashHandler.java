/*
 * Singleton installed as the default uncaught-exception handler. On a crash it turns the stack
 * trace into a string, passes it to StatSdk.onAppException, lets an optional app-supplied handler
 * run, then starts DialogActivity in a new task and kills the process. init must be called with a
 * context before any crash, since showDialogActivity uses it.
 */
package com.ralvalor.statics.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 类描述:崩溃信息处理
 */
public class StatCrashHandler implements Thread.UncaughtExceptionHandler {

    public static StatCrashHandler INSTANCE;
    private Context context;
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    private StatCrashHandler() {
    }

    public void init(Context context) {
        init(context, null);
    }

    /**
     * A null handler leaves any earlier one in place; the previous default handler is not
     * captured, only the one passed in.
     */
    public void init(Context context, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        if (uncaughtExceptionHandler != null) {
            this.uncaughtExceptionHandler = uncaughtExceptionHandler;
        }
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static StatCrashHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new StatCrashHandler();
        }
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if(ex == null){
            return;
        }
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        // printStackTrace writes into the StringWriter, so stacktrace holds the full trace
        // including causes.
        ex.printStackTrace(pw);
        String stacktrace = writer.toString();
        StatSdk.getInstance().onAppException(stacktrace);

        //让外部App处理异常
        if (uncaughtExceptionHandler != null) {
            // The app's handler runs before the dialog is started; if it ends the process itself,
            // the dialog is never requested.
            uncaughtExceptionHandler.uncaughtException(thread, ex);
        }


        showDialogActivity();
    }

    private void showDialogActivity() {
        Intent intent = new Intent(context.getApplicationContext(), DialogActivity.class);
        if (intent != null) {
            // NEW_TASK is required to start an activity from a non-activity context, and
            // CLEAR_TASK clears the existing activities of that task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            // 结束当前进程
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(context.getPackageName());

            // The current process is killed right after the start request, leaving the system to
            // launch DialogActivity.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

    }

}
