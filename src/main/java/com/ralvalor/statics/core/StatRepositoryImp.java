/*
 * Stores and reads the SDK's recorded data (page visits, custom events, crash logs and sessions),
 * each kept through its own DAO from StatDb. Write methods run on the RxJava io scheduler inside a
 * shared lock, so these writes do not overlap, and they report failures through one shared
 * observer that only logs. Upload code calls getAllDataByRoom to read a batch of sessions, with
 * their pages, events and crash logs, into one UserActionRequestBean. The fetched rows are kept in
 * fields so that clearPageCustomEventAndCrashLog, called afterwards, deletes exactly those rows.
 * Reads and deletes run on the caller's thread.
 */
package com.ralvalor.statics.core;

import android.database.sqlite.SQLiteBlobTooBigException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvalor.statics.bean.base.BaseInfo;
import com.ralvalor.statics.bean.http.UserActionRequestBean;
import com.ralvalor.statics.bean.log.LogBean;
import com.ralvalor.statics.bean.session.SessionEvent;
import com.ralvalor.statics.db.StatRepository;
import com.ralvalor.statics.db.dao.CrashLogDao;
import com.ralvalor.statics.db.dao.CustomEventDao;
import com.ralvalor.statics.db.dao.PageDao;
import com.ralvalor.statics.db.dao.SessionDao;
import com.ralvalor.statics.db.dbFlow.CrashLog;
import com.ralvalor.statics.db.dbFlow.CustomEvent;
import com.ralvalor.statics.db.dbFlow.Page;
import com.ralvalor.statics.db.dbFlow.Session;
import com.ralvalor.statics.db.dbFlow.StatDb;
import com.ralvalor.statics.util.JSONUtil;
import com.ralvalor.statics.util.ListUtil;
import com.ralvalor.statics.util.LogUtil;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatRepositoryImp implements StatRepository {

    private CrashLogDao crashLogDao;
    private CustomEventDao customEventDao;
    private PageDao pageDao;
    private SessionDao sessionDao;
    /**
     * Guards every DAO write here except the deletes in clearPageCustomEventAndCrashLog; reads
     * take no lock.
     */
    private Object lock = new Object();
    /**
     * Built as soon as the class is loaded, and its constructor reads StatManager's context at
     * that moment, so this class must not be touched before StatManager.init has stored the
     * context.
     */
    private static StatRepositoryImp instance = new StatRepositoryImp();

    /**
     * One observer shared by all async writes: success does nothing, a failure is only logged, and
     * nothing is retried or reported to the caller.
     */
    private CompletableObserver observer;

    /**
     * Rows from the last getAllDataByRoom, kept until clearPageCustomEventAndCrashLog; they are
     * not under the lock, so the two calls must come in that order from one thread.
     */
    private List<Page> pages;
    private List<CustomEvent> customEvents;
    private List<CrashLog> crashLogs;

    public static StatRepositoryImp getInstance() {
        return instance;
    }

    private StatRepositoryImp(){
        crashLogDao = StatDb.getInstance(StatManager.getInstance().getContext()).crashLogDao();
        customEventDao = StatDb.getInstance(StatManager.getInstance().getContext()).customEventDao();
        pageDao = StatDb.getInstance(StatManager.getInstance().getContext()).pageDao();
        sessionDao = StatDb.getInstance(StatManager.getInstance().getContext()).sessionDao();


        observer = new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.e("数据保存失败");
                e.printStackTrace();
            }
        };
    }


    @Override
    public void storeLog(final CrashLog logBean) {
        // Returns at once; the insert happens later on an io thread, so a read made right after
        // may not see it yet.
        Completable.create(emitter -> {
            synchronized (lock){
                crashLogDao.insertItem(logBean);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public void storeCustomEvent(final CustomEvent customEvent) {
        Completable.create(emitter -> {
            synchronized (lock){
                LogUtil.i(new Gson().toJson(customEvent));
                customEventDao.insertItem(customEvent);
                emitter.onComplete();
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public void storePage(Page page) {
        Completable.create(emitter -> {
            synchronized (lock){
                pageDao.insertItem(page);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    @Override
    public UserActionRequestBean getAllDataByRoom(int offset) {
        //sessionId 集合
        List<Session> sessions = sessionDao.getAllSession(5,offset);

        List<String> sessionIdList = new ArrayList<>();

        for(Session session :sessions){
            sessionIdList.add(session.getSessionId());
        }

        pages = pageDao.getPagesBySessionIds(sessionIdList);

        customEvents = customEventDao.getCustomEventBySessionIds(sessionIdList);

        crashLogs = new ArrayList<>();
        // Crash logs are read one session at a time, so a SQLiteBlobTooBigException drops only
        // that session's logs; they are left out of crashLogs and so are not deleted by
        // clearPageCustomEventAndCrashLog.
        for(String sessionId:sessionIdList){
            //日志数据过大时跳过该session的日志
            try {
                List<CrashLog> crashLogList = crashLogDao.getCrashLogBySessionIds(sessionId);
                crashLogs.addAll(crashLogList);
            }catch (SQLiteBlobTooBigException e){
                e.printStackTrace();
            }

        }

        return convertToRequestBean(sessions,pages,customEvents,crashLogs);
    }

    private UserActionRequestBean convertToRequestBean(List<Session> sessions,
                                                      List<Page> pages,
                                                      List<CustomEvent> customEvents,
                                                      List<CrashLog> crashLogs){

        UserActionRequestBean userActionRequestBean = new UserActionRequestBean();


        List<SessionEvent> sessionEvents = new ArrayList<>();
        List<LogBean> logBeans = null;

        Map<String,SessionEvent> sessionEventMap = new HashMap<>();

        for(Session session : sessions){
            SessionEvent sessionEvent = new SessionEvent();

            sessionEvent.setSessionId(session.getSessionId());
            sessionEvent.setStartTime(session.getStartTime());

            // An open session, with an end time of 0 or less, gets the current time as its end for
            // this upload; only the in-memory Session changes, not the stored row.
            if(session.getEndTime() <= 0){
                session.setEndTime(System.currentTimeMillis());
            }
            sessionEvent.setEndTime(session.getEndTime());
            sessionEvent.setComplete(session.isComplete());
            // Clamped at 0: a start of 5000 and an end of 3000 give 0, not -2000.
            sessionEvent.setDuration(Math.max(session.getEndTime() - session.getStartTime(),0));

            sessionEventMap.put(sessionEvent.getSessionId(),sessionEvent);
        }


         if(!ListUtil.isEmpty(pages)){
             for(Page page:pages){
                 // Pages whose session is not in this batch are skipped.
                 SessionEvent sessionEvent = sessionEventMap.get(page.getSessionId());
                 if(sessionEvent != null){
                     List<Page> pageList = sessionEvent.getPages();
                     if(pageList == null){
                         pageList = new ArrayList<>();
                         sessionEvent.setPages(pageList);
                     }
                     pageList.add(page);
                 }
             }
         }

         if(!ListUtil.isEmpty(customEvents)){
             for(CustomEvent customEvent:customEvents){
                 String sessionId = customEvent.getSessionId();
                 SessionEvent sessionEvent = sessionEventMap.get(sessionId);

                 List<Map<String,String>> eventBeans = sessionEvent.getCustomEvent();

                 if(eventBeans == null){
                     eventBeans = new ArrayList<>();
                     sessionEvent.setCustomEvent(eventBeans);
                 }
                 // Each event's stored content is parsed from JSON into a string map; its id,
                 // time, page id and page name are then added to it, overwriting any keys of the
                 // same name, before the map is listed under its session.
                 Type type = new TypeToken<HashMap<String,String>>(){}.getType();

                HashMap<String,String> eventContent = JSONUtil.getObjectFromJson(customEvent.getContent(),type);
                eventContent.put("eventId",customEvent.getEventId());
                eventContent.put("eventTime",customEvent.getEventTime());

                eventContent.put("pageId",customEvent.getPageId());
                eventContent.put("pageName",customEvent.getPageName());
                eventBeans.add(eventContent);
             }
         }

         if(!ListUtil.isEmpty(crashLogs)){
             logBeans = new ArrayList<>();
             for(CrashLog crashLog:crashLogs){
                 LogBean logBean = new LogBean();

                 logBean.setTime(crashLog.getTime());
                 // Crash logs are sent at level 4 in one flat list, not grouped under their
                 // sessions.
                 logBean.setLevel(4);

                 logBean.setType(crashLog.getType());

                 logBean.setContent(crashLog.getContent());
                 logBeans.add(logBean);
             }
         }

        // HashMap order, so sessions go out in no fixed order; sessions for which isEmpty is true
        // are left out.
        Collection<SessionEvent> values = sessionEventMap.values();
        for(SessionEvent sessionEvent :values){
            if(sessionEvent == null || sessionEvent.isEmpty()){
                continue;
            }
            sessionEvents.add(sessionEvent);

        }
        // The session and log lists are set only when non-empty, so an empty batch still yields a
        // bean that carries the base info.
        if(!ListUtil.isEmpty(sessionEvents)){
            userActionRequestBean.setSession(sessionEvents);
        }

        if(!ListUtil.isEmpty(logBeans)){
            userActionRequestBean.setLog(logBeans);
        }

        userActionRequestBean.setBaseInfo(BaseInfo.get());
        return userActionRequestBean;

    }


    @Override
    public void deleteSessionByIds(List<String> ids) {

        // Runs on the caller's thread; the lock is taken once per id, so async writes can run
        // between two deletes.
        if(ListUtil.isEmpty(ids)){
            return;
        }
        for (String id : ids) {
            synchronized (lock){
                sessionDao.deleteSessionById(id);
            }
        }


    }

    @Override
    public void clearPageCustomEventAndCrashLog() {
        //清理page
        if(!ListUtil.isEmpty(pages)){
            // Each list is nulled after its delete, so a second call without a new read does
            // nothing; these deletes run on the caller's thread without the lock.
            pageDao.deleteItem(pages.toArray(new Page[]{}));
            pages = null;
        }

        //custom event
        if(!ListUtil.isEmpty(customEvents)){
            customEventDao.deleteItem(customEvents.toArray(new CustomEvent[]{}));
            customEvents = null;
        }


        //crash log
        if(!ListUtil.isEmpty(crashLogs)){
            crashLogDao.deleteItem(crashLogs.toArray(new CrashLog[]{}));
            crashLogs = null;
        }

    }


    @Override
    public void updateSessionComplete() {
        Completable.create(emitter -> {
            synchronized (lock){
                sessionDao.updateSessionFinish();
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    @Override
    public void storeSession(Session session) {
        Completable.create(emitter -> {
            synchronized (lock){
                // The same finish update as updateSessionComplete runs before the insert within
                // one lock hold, so no other write from this class lands between them.
                sessionDao.updateSessionFinish();
                sessionDao.insertItem(session);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public void updateSessionEndTime(Session session) {
        Completable.create(emitter -> {
            synchronized (lock){
                // Only the end time is written, keyed by the session id.
                sessionDao.updateSessionEndTime(session.getEndTime(),session.getSessionId());
                LogUtil.e("更新session完成");
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public int getSessionCount() {
        // Synchronous and unlocked, so inserts still queued on the io scheduler are not counted
        // yet.
        return sessionDao.getSessionCount();
    }
}
