/*
 * Forwards activity resume and pause callbacks to the StatSdk singleton as page events and ignores
 * every other lifecycle callback. One eagerly created instance is shared through getInstance.
 */
package com.ralvalor.statics.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * CollectionMode.AUTO 时自动统计页面:每个 activity 的 resume 和 pause
 */
class StatActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {

    private static final StatActivityLifecycleObserver ourInstance = new StatActivityLifecycleObserver();

    static StatActivityLifecycleObserver getInstance() {
        return ourInstance;
    }

    private StatActivityLifecycleObserver() {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The Activity object itself is handed to StatSdk, and this resume is paired with the
        // pause callback below for the same activity.
        StatSdk.getInstance().onPageResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        StatSdk.getInstance().onPagePause(activity);
    }

    /**
     * The remaining callbacks exist only to satisfy the interface and do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
