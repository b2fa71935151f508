/*
 * Polls the setting service for whether the SDK is enabled, and uploads stored user actions in
 * batches. An upload reads the session count on an IO thread, pages through the repository via
 * iterator, sends each batch synchronously, and deletes completed sessions once the server accepts
 * them. A static flag keeps one upload running at a time across instances.
 */
package com.ralvalor.statics.http;

import com.ralvalor.statics.bean.http.ResponseBean;
import com.ralvalor.statics.bean.http.SettingResponseBean;
import com.ralvalor.statics.bean.http.UserActionRequestBean;
import com.ralvalor.statics.bean.session.SessionEvent;
import com.ralvalor.statics.constant.BaseInfoConstant;
import com.ralvalor.statics.constant.StatConstant;
import com.ralvalor.statics.core.StatRepositoryImp;
import com.ralvalor.statics.db.StatRepository;
import com.ralvalor.statics.db.dbFlow.CustomEvent;
import com.ralvalor.statics.util.ListUtil;
import com.ralvalor.statics.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;


public class StatModel {


    private StatRepository statRepository;
    /**
     * Set before the upload stream starts and cleared in each of its terminal handlers.
     */
    private static boolean isUpLoading = false;

    public StatModel() {
        statRepository = StatRepositoryImp.getInstance();
    }

    /**
     * 按固定间隔轮询获取SDK的开关
     *
     * @param delay     轮询的起始时间
     * @param listener
     */
    public void getSdkEnable(long delay, final OnSdkEnableListener listener) {

        if (listener == null) return;

        // The first request fires after delay ms, then one every GET_CONFIG_INTERVAL ms, each
        // asking for this app key's status.
        Observable.interval(delay, StatConstant.GET_CONFIG_INTERVAL, TimeUnit.MILLISECONDS)
                .flatMap(aLong -> APIManager.getInstance().getSettingApi().getSdkEnable(BaseInfoConstant.APP_KEY))
                .compose(ObservableTransfor.io_main())
                .subscribe(responseBean -> {

                            if (responseBean.isSuccess()) {
                                if (listener != null) {
                                    // Data of 1 means enabled; any other value reports disabled.
                                    listener.onSdkEnable(responseBean.getData() == 1);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onError(responseBean.getMsg());
                                }
                            }
                        },
                        throwable -> {
                            if (listener != null) {
                                // An error ends the interval stream, so polling restarts through a
                                // new call with GET_CONFIG_INTERVAL as the first delay.
                                listener.onError(throwable.getMessage());
                                //继续轮询操作
                                getSdkEnable(StatConstant.GET_CONFIG_INTERVAL, listener);
                            }
                        });
    }

    public Disposable uploadUserActionInfo(final UploadCallback callback) {
        LogUtil.i("开始上传");

        // An upload already running makes this return null instead of a Disposable.
        if (isUpLoading){
            return null;
        }

        isUpLoading=true;
        // A count of zero is filtered out, so the stream completes with no item: only the
        // completion handler runs, clearing the flag without calling the callback.
        return Observable.create((ObservableOnSubscribe<Integer>) e -> {
                    e.onNext(statRepository.getSessionCount());
                    e.onComplete();
                }
        ).filter(count -> count > 0).map(this::iterator)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uploaded -> {
                            isUpLoading = false;
                            if (callback != null) {
                                if (uploaded) {
                                    callback.onUploadSuccess();
                                } else {
                                    callback.onUploadFail();
                                }
                            }
                        },
                        throwable -> {
                            // Exceptions from counting or from iterator land here; clearing the
                            // flag lets a later upload start.
                            throwable.printStackTrace();
                            LogUtil.i("上传失败：" + throwable.getMessage());
                            isUpLoading = false;
                            if (callback != null) {
                                callback.onUploadFail();
                            }
                        },
                        () -> {
                            isUpLoading = false;
                        }
                );
    }


    /**
     * 按偏移量每次 5 条分批从数据库取数据并上传;删除的 session 不再计入偏移量
     *
     * @param count   结果数
     * @return 是否全部上传成功
     */
    public boolean iterator(int count) {

        boolean hasError = false;
        int offset = 0;
        // Runs count/5 + 1 passes, e.g. count 12 gives passes at offsets 0, 5 and 10 before
        // adjustment.
        for (int i = 0; i < (count / 5) + 1; i++, offset += 5) {

            UserActionRequestBean userActionRequestBean = statRepository.getAllDataByRoom(offset);
            if (!userActionRequestBean.isEmpty()) {
                try {
                    // execute blocks the current thread, which under uploadUserActionInfo is the
                    // IO scheduler.
                    Response<ResponseBean> response = APIManager.getInstance().getStatApi()
                            .sendToServer(userActionRequestBean).execute();


                    if (response.isSuccessful()) {
                        ResponseBean responseBean = response.body();
                        if (responseBean.isSuccess()) {

                            //只删除已结束的 session
                            List<String> completeSessionIds = new ArrayList<>();
                            // Only sessions marked complete are deleted; unfinished ones stay
                            // stored for a later upload.
                            if (!ListUtil.isEmpty(userActionRequestBean.getSession())){
                                for (SessionEvent sessionEvent : userActionRequestBean.getSession()) {
                                    if (sessionEvent.isComplete()){
                                        completeSessionIds.add(sessionEvent.getSessionId());
                                    }
                                }
                            }
                            statRepository.clearPageCustomEventAndCrashLog();
                            statRepository.deleteSessionByIds(completeSessionIds);
                            // Deleted rows shift the rest down: with 3 of 5 deleted at offset 0,
                            // the next pass reads from 0 - 3 + 5 = 2.
                            offset -= completeSessionIds.size();

                            LogUtil.e("============》上传成功");
                        } else {
                            // A rejected batch fails the whole result, but the loop goes on to the
                            // next offset and keeps this batch's data.
                            hasError = true;
                            LogUtil.e("============》上传失败" + responseBean.getMessage());
                        }
                    } else {
                        hasError = true;
                        LogUtil.e("============》上传失败" + response.message());
                    }
                } catch (Exception e) {
                    LogUtil.e("============》上传失败");
                    e.printStackTrace();
                    hasError = true;
                }
            }
        }
        // True only if no batch failed.
        return !hasError;
    }


    public void saveCustomEvent(CustomEvent customEvent){

       statRepository.storeCustomEvent(customEvent);

    }
    public interface OnSdkEnableListener {

        void onSdkEnable(boolean isEnable);

        void onError(String error);
    }

    /**
     * Called on the main thread with the upload outcome; skipped when there were no sessions or an
     * upload was already running.
     */
    public interface UploadCallback {

        void onUploadSuccess();

        void onUploadFail();

    }



}
