/*
 * Singleton facade for the statistics SDK. init stores the collection mode and report policy, then
 * reads a cached on/off flag. If the flag is on, it registers foreground/background callbacks and,
 * in AUTO mode, activity lifecycle tracking, and it either uploads at once or starts a poller. It
 * then asks the server for the flag, caches the answer and applies it through setSdkEnable, which
 * acts only on a real change. The enable field gates page tracking, uploads and custom events.
 * init must run before any other call, because the managers, model and context are only set there.
 */
package com.ralvalor.statics.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.ralvalor.statics.constant.StatConstant;
import com.ralvalor.statics.db.dbFlow.CustomEvent;
import com.ralvalor.statics.db.dbFlow.Session;
import com.ralvalor.statics.db.helper.SharedPreferencesHelper;
import com.ralvalor.statics.enmus.CollectionMode;
import com.ralvalor.statics.enmus.ReportPolicy;
import com.ralvalor.statics.http.StatModel;
import com.ralvalor.statics.strategy.SessionManagerImp;
import com.ralvalor.statics.util.JSONUtil;
import com.ralvalor.statics.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

class StatSdk {

    protected static StatSdk getInstance() {
        return ourInstance;
    }

    /**
     * Created eagerly, so getInstance never returns null; every other field stays null until
     * init(Context, ...) runs.
     */
    private static final StatSdk ourInstance = new StatSdk();

    /**
     * Built once, on the first enable, and reused afterwards so that removeListener gets the same
     * object that addListener received.
     */
    private   ForegroundCallbacksNew.Listener foregroundListener;

    private StatModel statModel;

    private SessionManager sessionManager;

    private PageManager pageManager;

    private Context context;

    private CollectionMode collectionMode;

    private ReportPolicy reportPolicy;

    /**
     * Created lazily, only for policies other than APP_START, and kept across disable and enable
     * so stop and start act on one poller.
     */
    private StatPollMgr statPollMgr;

    /**
     * Master switch: it starts from the cached preference and can change when the server answers.
     */
    private boolean enable;

    private StatSdk() {
    }

    /**
     * 初始化SDK
     */
    public void init(Context context, CollectionMode collectionMode, ReportPolicy reportPolicy) {
        // context is later cast to Application when callbacks are registered, so it must be the
        // Application object or those casts throw ClassCastException.
        this.context = context;
        statModel = new StatModel();
        this.collectionMode = collectionMode;
        this.reportPolicy = reportPolicy;
        sessionManager = SessionManagerImp.getInstance().init(context);
        pageManager = PageManagerImp.getInstance();
        // The cached answer from the last server call lets tracking start at once, without waiting
        // for the network.
        enable = SharedPreferencesHelper.getInstance().getSdkEnable();
        if (enable) {
            init();
        }
        // The answer is cached first and then applied; when it matches the cached flag,
        // setSdkEnable returns early, so init does not run a second time.
        statModel.getSdkEnable(0L, new StatModel.OnSdkEnableListener() {
            @Override
            public void onSdkEnable(boolean data) {
                LogUtil.e("getSdkSetting : " + data);
                SharedPreferencesHelper.getInstance().setSdkEnable(data);
                setSdkEnable(data);
            }

            @Override
            public void onError(String msg) {
                // On failure the cached flag stays in force until a later init.
                LogUtil.e("getSdkSetting error " + msg);
            }
        });
    }

    private void init() {
        // The guard keeps one listener instance across repeated enable calls, so register and
        // unregister always act on the same object.
        if (foregroundListener == null) {

            foregroundListener = new ForegroundCallbacksNew.Listener() {

                public void onBecameForeground() {
                    LogUtil.i("================>在前台");
                    sessionManager.onAppResumeToForeground();
                }

                public void onBecameBackground() {
                    LogUtil.i("================>在后台");
                    sessionManager.onAppPauseToBackground();
                }

            };
        }
        // Stored in a static field so the mode can be read outside this instance.
        StatConstant.COLLECTION_MODE = collectionMode;
        registerComponentCallBack();
        // In AUTO mode every activity is tracked by the lifecycle observer; otherwise the observer
        // is removed and pages are recorded only through onPageResume and onPagePause.
        if (collectionMode == CollectionMode.AUTO) {
            registerPageComponentCallBack();
        } else {
            unregisterPageComponentCallBack();
        }
        setReportPolicy(reportPolicy);
    }

    private void setReportPolicy(ReportPolicy reportPolicy) {
        // APP_START uploads right away and stops any poller left over from an earlier policy; any
        // other policy starts polling every StatConstant.REPORT_INTERVAL, creating the poller if
        // needed.
        if (reportPolicy == ReportPolicy.APP_START) {
            sendToNet();
            if (statPollMgr != null) {
                statPollMgr.stop();
            }
        } else {
            if (statPollMgr == null) {
                statPollMgr = new StatPollMgr(this);
            }
            statPollMgr.start(StatConstant.REPORT_INTERVAL);
        }

    }

    /**
     * 手动控制页面开始统计
     */
    public void onPageResume(Object obj) {
        if (enable) {
            pageManager.onPageResume(obj);
        }
    }

    /**
     * 手动控制页面结束统计
     */
    public void onPagePause(Object obj) {
        if (enable) {
            pageManager.onPagePause(obj);
        }

    }

    /**
     * 触发数据上传
     */
    public void sendToNet() {
        // Does nothing while disabled, including when reached from setReportPolicy.
        if(enable) {
            statModel.uploadUserActionInfo(null);
        }
    }

    /**
     * 注册 应用程序状态监听
     */
    private void registerComponentCallBack() {
        ForegroundCallbacksNew.init((Application) context).addListener(foregroundListener);
    }

    /**
     * 取消 应用程序状态监听
     */

    private void unregisterComponentCallBack() {

        ForegroundCallbacksNew.init((Application) context).removeListener(foregroundListener);

    }
    /**
     * 注册 页面生命周期监听
     */

    private void registerPageComponentCallBack() {
        ((Application) context).registerActivityLifecycleCallbacks(StatActivityLifecycleObserver.getInstance());
    }

    /**
     * 取消 页面生命周期监听
     */
    private void unregisterPageComponentCallBack() {
        ((Application) context).unregisterActivityLifecycleCallbacks(StatActivityLifecycleObserver.getInstance());
    }

    /**
     * 自定义事件统计
     *
     * @param eventKey    事件名称
     * @param customEvent 事件携带的参数
     */
    public void onCustomEvent(String eventKey, Map<String, String> customEvent) {
        // Nothing is stored while disabled. A null or empty key is rejected and logged, and a null
        // parameter map becomes an empty map, so serialization always receives a map.
        if(!enable) return;
        if (!TextUtils.isEmpty(eventKey)) {
            LogUtil.d("保存自定义事件开始 ");
            if (customEvent == null) {
                customEvent = new HashMap<>();
            }
            // Events need a current session; without one the event is dropped, not queued.
            Session session = sessionManager.getCurrentSession();
            if (session != null) {
                CustomEvent event = new CustomEvent();
                event.setContent(JSONUtil.getJSONStr(customEvent));
                event.setEventId(eventKey);
                event.setEventTime(String.valueOf(System.currentTimeMillis()));
                // Page id and name fall back to empty strings when no page is current, for example
                // for an event fired before any page resumes.
                event.setPageId(pageManager.getCurrentPage() == null ? "" : pageManager.getCurrentPage().getPageId());
                event.setSessionId(session.getSessionId());
                event.setPageName(pageManager.getCurrentPage() == null ? "" : pageManager.getCurrentPage().getPageName());
                statModel.saveCustomEvent(event);
                LogUtil.d("保存自定义事件结束 ");
            } else {
                LogUtil.d("当前session为空,保存自定义事件失败");
            }
        } else {
            LogUtil.e("eventKey  can't  be  null");
        }
    }

    /**
     * 设置SDK 开启 关闭
     */
    public void setSdkEnable(boolean enable) {
        // A repeated value returns early, so init or unregistration runs only when the flag really
        // changes.
        if (this.enable == enable) {
            return;
        }
        LogUtil.e(String.format("%s sdk统计", enable ? "开启" : "关闭"));

        this.enable = enable;
        if (enable) {
            init();
        } else {
            // Disabling removes both callbacks and stops polling, but keeps the listener and
            // poller objects for a later enable.
            unregisterComponentCallBack();
            unregisterPageComponentCallBack();
            if (statPollMgr != null) {
                statPollMgr.stop();
            }
        }
    }

    /**
     * 将程序异常信息交给 sessionManager 处理
     */
    public void onAppException(String ex) {
        // Not gated by enable, so exceptions are passed on even while the SDK is off.
        sessionManager.onAppException(ex);
    }

}
