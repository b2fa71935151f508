/*
 * Entry point of the statistics SDK: one process-wide instance, initialized once from the app's
 * main process, that forwards page, custom-event and user calls to StatSdk and StatBaseData. init
 * checks the process, repeat calls and the appKey, keeps the application context and opens StatDb.
 * initSdk then copies StatOptions into static settings, base URLs, log directories and crash
 * handlers. The stored context doubles as the initialized flag: every public call runs checkInit
 * first and is dropped with a log line while the context is null. setUserInfo may fetch a
 * department id over the network before storing the user.
 */
package com.ralvalor.statics.core;

import android.content.Context;
import android.text.TextUtils;

import com.ralvalor.statics.bean.base.UserInfo;
import com.ralvalor.statics.bean.http.SettingResponseBean;
import com.ralvalor.statics.constant.StatConstant;
import com.ralvalor.statics.constant.StatUrl;
import com.ralvalor.statics.db.dbFlow.StatDb;
import com.ralvalor.statics.enmus.CollectionMode;
import com.ralvalor.statics.enmus.ReportPolicy;
import com.ralvalor.statics.http.APIManager;
import com.ralvalor.statics.log.LogUploadManager;
import com.ralvalor.statics.log.SendLogCallback;
import com.ralvalor.statics.util.DeviceUtil;
import com.ralvalor.statics.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import xcrash.ICrashCallback;
import xcrash.XCrash;

public class StatManager {

    /**
     * Application context, set only once by init; null means not initialized, and both checkInit
     * and the repeat-init guard read it.
     */
    private Context context;
    /**
     * Assigned together with context in init, so it is non-null whenever checkInit passes.
     */
    private StatSdk statSdk ;

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final StatManager ourInstance = new StatManager();


    private StatManager() {
    }

    public static StatManager getInstance() {
        return ourInstance;
    }

    /**
     * 初始化  其中appKey 从manifest文件中获取
     * @param context
     * @return
     */
    public StatManager init(Context context){
        // Delegates with null options, so StatOptions defaults apply; an appKey missing from the
        // manifest is rejected by the empty check in the three-argument init.
        init(context,DeviceUtil.getAppKeyFromManifest(context),null);
        return this;
    }

    /**
     * 用户appKey初始化
     * @param context
     * @param appKey
     * @return
     */
    public StatManager init(Context context, String appKey){

        init(context,appKey,null);
        return this;
    }

    /**
     * 用户自定义初始化
     * @param context
     * @param appKey
     * @param options
     * @return
     */
    public StatManager init(Context context, String appKey, StatOptions options){
        //只能在主进程中初始化
        String processName = DeviceUtil.getProcessName(android.os.Process.myPid());
        // A null process name skips this check and lets init go on; any other process whose name
        // differs from the package name, such as a ':remote' service process, returns without
        // setting anything, so calls made there stay uninitialized.
        if(processName != null && !processName.equals(context.getPackageName())){
            LogUtil.e("只能在主进程中初始化");
            return this;
        }
        //保证一次初始化
        if(this.context != null){
            // A second init returns here even with a different appKey or options; the first call's
            // settings stay in force.
            LogUtil.e("只需要初始化一次");
            return this;
        }
        //app_key 不能为空
        if(TextUtils.isEmpty(appKey)){
            LogUtil.e("初始化失败，appKey不能为空");
            return this;
        }

        //application 级别的context
        this.context = context.getApplicationContext();
        // StatRepositoryImp builds its DAOs from getContext when its class is first loaded, so
        // that must happen after the line above has set the context.
        this.statSdk = StatSdk.getInstance();
        StatDb.getInstance(this.context);
        initSdk(appKey,options);
        return this;
    }

    /**
     * sdk初始化
     * @param appKey
     * @param options
     */
    private void initSdk(String appKey, StatOptions options) {

        //默认options
        if(options == null){
            // Callers passing null get the same defaults as the one- and two-argument init.
            options = new StatOptions();
        }

        //设置debug模式
        StatBaseData.setDebugMode(options.isDebug);

        //基础数据初始化
        StatBaseData.init(context,appKey);

        //设置sdk上传间隔时间
        StatConstant.REPORT_INTERVAL = options.reportInterval;

        //IP 地址
        if(!TextUtils.isEmpty(options.address)){
            StatUrl.BASE_URL = options.address + File.separator;
            APIManager.getInstance().reset();
        }
        //ip地址 设置
        if(!TextUtils.isEmpty(options.settingAddress)){
            // The settings base URL follows the same trailing-separator rule.
            StatUrl.BASE_SETTING_URL = options.settingAddress + File.separator;
            APIManager.getInstance().reset();
        }
        //设置收集模式
        StatSdk.getInstance().init(context.getApplicationContext(),options.collectionMode,options.reportMode);


        //设置手动上传目录
        if(options.appLogFolders != null && options.appLogFolders.length > 0){
            // Null or empty folder arrays leave LogUploadManager's directories as they were.
            LogUploadManager.getInstance().setAppLogDirs(options.appLogFolders);
        }

        //设置系统日志目录
        if(options.systemLogFolders != null && options.systemLogFolders.length > 0){
            LogUploadManager.getInstance().setSystemLogDirs(options.systemLogFolders);
        }

        //异常捕获
        if(options.uncaughtExceptionHandler != null){
            //用户设置异常捕获
            StatCrashHandler.getInstance().init(context,options.uncaughtExceptionHandler);
        }else {
            //默认异常捕获
            StatCrashHandler.getInstance().init(context);
        }

        // XCrash is given the same callback for native crashes and ANRs, and
        // disableJavaCrashHandler leaves Java exceptions to the StatCrashHandler set up just
        // above; its own logs go to an errorPath folder under the app's files dir.
        XcrashCallback callback = new XcrashCallback();
        XCrash.InitParameters parameters = new XCrash.InitParameters()
                .setLogDir(context.getFilesDir() + File.separator + "errorPath")
                .setNativeCallback(callback)
                .setAnrCallback(callback)
                .disableJavaCrashHandler();

        XCrash.init(context,parameters);

    }


    /**
     * application context
     * @return
     */
    public Context getContext(){
        // Null until a successful init; other classes use it as the SDK's application context.
        return context;
    }

    /**
     * 发送日志到服务器
     * @param sendLogCallback
     */
    public void sendLogToServer(SendLogCallback sendLogCallback){
        // Before init this only logs the hint from checkInit; the callback is never invoked in
        // that case.
        if(context == null){
            checkInit();
            return;
        }
        LogUploadManager.getInstance().sendLogFileToServer(sendLogCallback);
    }

    /**
     * 设置用户信息
     * @param userInfo
     */
    public void setUserInfo(UserInfo userInfo){

        if(!checkInit()){
            return;
        }

        // userInfo must be non-null here; a user that already carries department ids is stored at
        // once on the calling thread, with no request.
        List<String> deptIds = userInfo.getDepIds();
        //部门id存在的话，直接赋值
        if(deptIds != null && !deptIds.isEmpty()){
            StatBaseData.setUserInfo(userInfo);
            return;
        }

        //部门id 不存在 通过获取
        Observable.just(userInfo)
                .map(new Function<UserInfo, UserInfo>() {
                    @Override
                    public UserInfo apply(UserInfo userInfo) throws Exception {
                        // Runs on the io scheduler, so the blocking execute() stays off the main
                        // thread; an unsuccessful HTTP response returns the user unchanged.
                        Response<SettingResponseBean<String>>response = APIManager.getInstance().getSettingApi().getDeptIdByUserId(userInfo.getUserId()).execute();
                        if(!response.isSuccessful()){
                            return userInfo;
                        }
                        SettingResponseBean<String> settingResponseBean = response.body();
                        // This throws if the body is null; like a failed request, that error keeps
                        // the user as given (onErrorReturnItem below).
                        if(!settingResponseBean.isSuccess() || settingResponseBean.getCode() !=  200){
                            return userInfo;
                        }
                        String deptId = settingResponseBean.getData();
                        List<String> deptIds = userInfo.getDepIds();
                        if(deptIds == null){
                            deptIds =new ArrayList<>();
                        }
                        // The one returned id is appended, so a user with an empty but non-null
                        // list ends up with exactly that id.
                        deptIds.add(deptId);
                        userInfo.setDepIds(deptIds);
                        return userInfo;
                    }
                })
                .onErrorReturnItem(userInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfo>() {
                    @Override
                    public void accept(UserInfo userInfo) throws Exception {
                        // Runs on the main thread; since onErrorReturnItem above turns every
                        // exception into the original user, this is reached on failure as well as
                        // on success.
                        StatBaseData.setUserInfo(userInfo);
                    }
                });


    }


    /**
     * 清空用户信息
     */
    public void clearUserInfo(){
        if(!checkInit()){
            return;
        }
        StatBaseData.setUserInfo(null);

    }


    /**
     * 页面进入记录
     * @param context
     */
    public void onPageResume(Object context){
        if(!this.checkInit()){
            return;
        }
        // The object is forwarded as given; this method does no type check on it.
        this.statSdk.onPageResume(context);
    }


    /**
     * 页面退出记录
     * @param context
     */
    public void onPagePause(Object context){
        if(!this.checkInit()){
            return;
        }
        this.statSdk.onPagePause(context);
    }

    /**
     * 自定义事件统计
     * @param eventId
     * @param eventMap
     */
    public void saveCustomEvent(String eventId, Map<String,String> eventMap){
        if(!this.checkInit()){
            return;
        }
        statSdk.onCustomEvent(eventId,eventMap);
    }


    /**
     * 检测是否初始化了
     * @return
     */
    private boolean checkInit(){
        // Only the context is tested; statSdk is assigned in the same init step, so it needs no
        // separate check.
        if(this.context == null){
            LogUtil.i("请先调用init()方法，初始化sdk");
            return false;
        }
        return true;
    }




    /**
     * 配置文件
     */
    public static class StatOptions {
        /**
         * 网络请求都设置这个ip地址
         */
        String address;

        /**
         * 设置部门id 的网络请求都设置这个ip地址
         */
        String settingAddress;

        /**
         * 上传间隔 时间
         */
        long reportInterval = StatConstant.REPORT_INTERVAL;

        /**
         * 上传策略
         */
        ReportPolicy reportMode = ReportPolicy.INTERVAL;

        /**
         * 收集策略
         */
        CollectionMode collectionMode = CollectionMode.AUTO;

        /**
         * debug 日志
         */
        boolean isDebug = false;

        /**
         * 业务相关的日志文件目录
         */
        String[] appLogFolders;

        /**
         * 系统日志目录
         */
        String[] systemLogFolders;

        /**
         * 用户设置的异常捕获
         */
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

        /**
         * sdk上传策略,默认INTERVAL
         * @param reportPolicy
         * @return
         */
        public StatOptions reportMode(ReportPolicy reportPolicy){
            reportMode = reportPolicy;
            return this;
        }

        /**
         * sdk 收集策略， 默认CollectionMode.AUTO
         * @param collectionMode
         * @return
         */
        public StatOptions collectionMode(CollectionMode collectionMode){
            this.collectionMode = collectionMode;
            return this;
        }


        /**
         * ip 地址
         * @param ipAddress
         * @return
         */
        public StatOptions ipAddress(String ipAddress){
            this.address = ipAddress;
            return this;
        }

        /**
         * 部门设置ip地址
         * @param ipAddress
         * @return
         */
        public StatOptions settingIpAddress(String ipAddress){
            this.settingAddress = ipAddress;
            return this;
        }



        /**
         * 上传间隔时间  不能小于 1 分钟
         * @param interval
         * @return
         */
        public StatOptions reportInterval(long interval){
            // Values under 60000 ms are refused with a log and the previous value kept: 30000
            // leaves the default taken from StatConstant.REPORT_INTERVAL, while 120000 is
            // accepted; initSdk later copies the value back into StatConstant.REPORT_INTERVAL.
            if(interval >= 1000 * 60){
                this.reportInterval = interval;
            }else {
                LogUtil.e("error interval num");
            }
            return this;
        }

        /**
         * 业务相关的错误日志目录设置，手动上传有用
         * @param folder
         * @return
         */
        public StatOptions setAppLogDir(String... folder){
            // The varargs array is stored as passed; calling with no arguments stores an empty
            // array, which initSdk then ignores.
            this.appLogFolders = folder;
            return this;
        }


        /**
         * 系统日志的错误目录设置，手动上传使用
         * @param folder
         * @return
         */
        public StatOptions setSystemLogDir(String... folder){
            this.systemLogFolders = folder;
            return this;
        }

        /**
         * 是否打印 sdk日志
         * @param isDebug
         * @return
         */
        public StatOptions isDebug(boolean isDebug){
            this.isDebug = isDebug;
            return this;
        }

        /**
         *  设置异常捕获
         * @param uncaughtExceptionHandler
         * @return
         */
        public StatOptions uncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler){
            // When set, initSdk hands this handler to StatCrashHandler instead of using the
            // default setup.
            this.uncaughtExceptionHandler = uncaughtExceptionHandler;
            return this;
        }


    }

    /**
     * Receives XCrash native-crash and ANR reports, because initSdk registers it for both.
     */
    private class XcrashCallback implements ICrashCallback{

        @Override
        public void onCrash(String logPath, String emergency) throws Exception {
            LogUtil.e("crash  callback~~");
            // Strips the row of asterisks from the emergency text before passing it to StatSdk as
            // an app exception; the file at logPath is not read here.
            StatSdk.getInstance().onAppException(emergency.replace("*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\n",""));
        }
    }
}
