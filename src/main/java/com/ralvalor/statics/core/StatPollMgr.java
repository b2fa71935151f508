package com.ralvalor.statics.core;

import android.os.Handler;
import android.os.Looper;

/**
 * 按上传间隔轮询:每隔 interval 毫秒调用一次 StatSdk.sendToNet
 */
class StatPollMgr {
    private final StatSdk statSdk;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            statSdk.sendToNet();
            handler.postDelayed(this, interval);
        }
    };

    StatPollMgr(StatSdk statSdk) {
        this.statSdk = statSdk;
    }

    /**
     * The first upload comes one interval after start; a second start restarts the count.
     */
    void start(long interval) {
        stop();
        this.interval = interval;
        handler.postDelayed(pollTask, interval);
    }

    void stop() {
        handler.removeCallbacks(pollTask);
    }
}
