/*
 * Process-wide singleton registered as Application lifecycle callbacks that tracks whether any
 * activity is started. It counts onActivityStarted against onActivityStopped, flips the foreground
 * flag when the count goes from 0 to 1 or from 1 to 0, and notifies registered listeners of that
 * change. init() or an argument-taking get() must run before the plain get() returns non-null; the
 * other lifecycle callbacks only log the activity name.
 */
package com.ralvalor.statics.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ralvalor.statics.util.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 判断程序是否在后台
 */
public class ForegroundCallbacksNew implements Application.ActivityLifecycleCallbacks {

    /**
     * Fired on each foreground or background transition; an exception thrown by one listener is
     * caught and logged so the rest still run.
     */
    public static interface Listener {
        public void onBecameForeground();
        public void onBecameBackground();
    }

    private static ForegroundCallbacksNew instance;

    private boolean foreground = false;
    /**
     * Copy-on-write so listeners can add or remove themselves while a notification loop is
     * iterating.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();


    /**
     * Registers with the Application only on the first call; later calls return the existing
     * instance and ignore the argument, so callbacks are never registered twice.
     */
    public static ForegroundCallbacksNew init(Application application){
        if (instance == null) {
            instance = new ForegroundCallbacksNew();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }



    public static ForegroundCallbacksNew get(Application application){
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    /**
     * Can initialise only when ctx.getApplicationContext() is an Application, otherwise throws
     * IllegalStateException; once initialised, ctx is not used.
     */
    public static ForegroundCallbacksNew get(Context ctx){
        if (instance == null) {
            Context appCtx = ctx.getApplicationContext();
            if (appCtx instanceof Application) {
                init((Application)appCtx);
            } else {
                throw new IllegalStateException(
                        "Foreground is not initialised and cannot obtain the Application object");
            }
        }
        return instance;
    }

    /**
     * Returns null until init or one of the argument-taking get overloads has run.
     */
    public static ForegroundCallbacksNew get() {
        return instance;
    }

    public boolean isForeground(){
        return foreground;
    }

    public boolean isBackground(){
        return !foreground;
    }

    public void addListener(Listener listener){
        // Duplicate adds are ignored, so each listener is notified at most once per transition.
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener){
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogUtil.e(activity.getClass().getSimpleName()+"  onCreate");

    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.e(activity.getClass().getSimpleName()+"  onResume");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtil.e(activity.getClass().getSimpleName()+"  onStarted");
        // Only the 0 to 1 step counts as entering the foreground; starting activity B while A is
        // still started takes the count from 1 to 2 and notifies nobody.
        if(++activityStartCount == 1){
            foreground = true;
            for (Listener l : listeners) {
                try {
                    l.onBecameForeground();
                } catch (Exception exc) {
                    Log.i("ForegroundCallbacks",exc.getMessage());
                }
            }
        }
    }
    /**
     * Number of activities between onStart and onStop, shared by the two callbacks that change it.
     */
    private int activityStartCount = 0;
    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.e(activity.getClass().getSimpleName()+"  onPaused");

    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtil.e(activity.getClass().getSimpleName()+"  onStoped");
        // Only the 1 to 0 step means background; when navigating from A to B, B starts before A
        // stops, so the count goes 1, 2, 1 and no background event fires.
        if(--activityStartCount == 0){
            foreground = false;
            for (Listener l : listeners) {
                try {
                    l.onBecameBackground();
                } catch (Exception exc) {
                    Log.i("ForegroundCallbacks",exc.getMessage());
                }
            }
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.e(activity.getClass().getSimpleName()+"  onDestroy");
    }


}
