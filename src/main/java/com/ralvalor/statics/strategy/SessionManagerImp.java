/*
 * Keeps one current statistics session in a process-wide singleton and persists its latest state
 * as JSON under the "latest_session" preference key, so that a restarted process can continue it.
 * init sets up the repository and a main-looper handler, then initSession reuses the stored
 * session or creates and stores a new one when none exists or its end time is more than 30 s old.
 * Going to the background stamps and saves an end time and posts a message delayed by 30 s. If the
 * app has not come back by then, the handler marks the session complete and drops it. init must
 * run before the lifecycle callbacks, since they use the handler and repository it sets.
 */
package com.ralvalor.statics.strategy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ralvalor.statics.bean.log.LogType;
import com.ralvalor.statics.core.SessionManager;
import com.ralvalor.statics.core.StatRepositoryImp;
import com.ralvalor.statics.db.StatRepository;
import com.ralvalor.statics.db.dbFlow.CrashLog;
import com.ralvalor.statics.db.dbFlow.Session;
import com.ralvalor.statics.db.helper.SharedPreferencesHelper;
import com.ralvalor.statics.util.JSONUtil;
import com.ralvalor.statics.util.LogUtil;

public class SessionManagerImp implements SessionManager {

    /**
     * Created eagerly with empty fields; init fills them.
     */
    private static final SessionManagerImp ourInstance = new SessionManagerImp();

    private StatRepository statRepository;
    private static final int MESSAGE_WHAT_CANCEL = 1;
    private Handler handler;
    private Context context;
    private Session session;

    public static SessionManagerImp getInstance() {
        return ourInstance;
    }

    private SessionManagerImp() {
    }

    /**
     * The repository and context are set only on the first call, and a null context is ignored,
     * but a new handler and a fresh initSession run on every call.
     */
    public SessionManagerImp init(Context context){
        if(statRepository == null){
            statRepository = StatRepositoryImp.getInstance();
        }
        if(this.context == null) {
            if(context != null){
                this.context = context;
            }
        }
        // Bound to the main looper, so sessionComplete runs on the main thread after the delay.
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_WHAT_CANCEL) {
                    sessionComplete();
                }
            }
        };
        initSession();
        return this;
    }

    @Override
    public Session getCurrentSession() {
        // After sessionComplete clears the field, the next caller rebuilds or restores a session
        // here.
        if(session==null){
            initSession();
        }
        return session;
    }

    private void initSession(){
        Session latestSession = getLatestSession();
        // A stored session with end time 0 has never been paused, so it is reused rather than
        // replaced.
        if(checkSessionHasExpire(latestSession)){
            session = Session.newSession();
            saveLatestSession(session);
            statRepository.storeSession(session);
            LogUtil.e("开始一个新session："+session.getSessionId());
        }else{
            session = latestSession;
            LogUtil.e("继承上次session："+latestSession.getSessionId());
        }
    }

    @Override
    public void onAppResumeToForeground() {
        LogUtil.e("===============onAppResumeToForeground");
        // Cancels the pending completion, so a return within 30 s keeps the same session.
        handler.removeMessages(MESSAGE_WHAT_CANCEL);
        initSession();
    }

    @Override
    public void onAppPauseToBackground() {
        LogUtil.e("===============onAppPauseToBackground");
        // This end time is what checkSessionHasExpire measures the time away from.
        session.setEndTime(System.currentTimeMillis());
        statRepository.updateSessionEndTime(session);
        saveLatestSession(session);
        sendSessionExpireMessage();
    }

    private void sendSessionExpireMessage(){
        Message message = handler.obtainMessage();
        message.what = MESSAGE_WHAT_CANCEL;
        // The 30000 ms delay equals the expiry window in checkSessionHasExpire, so the two checks
        // agree.
        handler.sendMessageDelayed(message, 30000L);
    }

    @Override
    public void onAppException(String error) {
        // Empty or null errors store no crash log, yet the end time is still updated and saved,
        // on a new session when the last one has completed.
        if(!TextUtils.isEmpty(error)){
            statRepository.storeLog(getCrashLogBean(error));
        }
        //保存异常时间
        getCurrentSession().setEndTime(System.currentTimeMillis());
        // The field is non-null here because getCurrentSession above has just ensured it.
        saveLatestSession(session);
    }

    private Session getLatestSession(){
        // Same key that saveLatestSession writes; a missing or empty value yields null, which
        // counts as expired.
        String session = SharedPreferencesHelper.getInstance().getString("latest_session");
        Session result = null;
        if(!TextUtils.isEmpty(session)){
            result = JSONUtil.getObjectFromJson(session, Session.class);
        }
        return result;
    }

    private void saveLatestSession(Session session){
        SharedPreferencesHelper.getInstance().putString("latest_session", JSONUtil.getJSONStr(session));
    }

    /**
     * 判断session是否已经过期
     * true：已过期
     * false：未过期
     *
     */
    private boolean checkSessionHasExpire(Session session){
        // No stored session, for example on first run, forces a new one.
        if(session==null){
            return true;
        }
        // An end time of 0 means the session was never paused.
        if(session.getEndTime()==0){
            return false;
        }
        // Example: end time 10000, now 45000, difference 35000 > 30000, so expired; a gap of
        // exactly 30000 still counts as live.
        return (System.currentTimeMillis() - session.getEndTime()) > 30000L;
    }

    private void sessionComplete(){
        LogUtil.i("session:"+session.getSessionId()+"结束");
        // The repository call takes no session argument; clearing the field makes the next
        // getCurrentSession run initSession.
        statRepository.updateSessionComplete();
        session = null;
    }

    private CrashLog getCrashLogBean(String content){
        CrashLog logBean = new CrashLog();
        logBean.setTime(System.currentTimeMillis());
        // getCurrentSession may create a new session here if the last one was completed.
        logBean.setSessionId(getCurrentSession().getSessionId());
        logBean.setType(LogType.CRASH);
        logBean.setContent(content);
        return logBean;
    }
}
