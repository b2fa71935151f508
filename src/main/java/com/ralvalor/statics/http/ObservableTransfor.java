/*
 * Supplies an RxJava transformer that subscribes an Observable on the io scheduler and delivers
 * its items on the Android main thread.
 */
package com.ralvalor.statics.http;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 线程切换:在 io 线程执行,在主线程回调
 */
public class ObservableTransfor {

    public static <T> ObservableTransformer<T, T> io_main() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
