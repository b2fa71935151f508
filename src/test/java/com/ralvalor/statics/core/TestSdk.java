package com.ralvalor.statics.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.util.SparseArray;

import com.ralvalor.statics.bean.base.BaseInfo;
import com.ralvalor.statics.bean.upload.FileUploadInfo;
import com.ralvalor.statics.constant.StatConstant;
import com.ralvalor.statics.db.dbFlow.StatDb;
import com.ralvalor.statics.enmus.CollectionMode;
import com.ralvalor.statics.http.APIManager;
import com.ralvalor.statics.http.StatModel;
import com.ralvalor.statics.log.LogUploadManager;
import com.ralvalor.statics.strategy.SessionManagerImp;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.StatServer;

import xcrash.XCrash;

/**
 * Test support: the stand-in server of stubs/, a "process restart" that puts the SDK's singletons
 * back as a new process has them, waiting for the SDK's background work, and reading its database.
 */
public final class TestSdk {
    /** Switched on in the stand-in server's settings. */
    public static final String ON_KEY = "on-key";
    /** Not switched on there. */
    public static final String OFF_KEY = "off-key";
    /** Nothing listens here. */
    public static final String DEAD_URL = "http://127.0.0.1:9";

    private static HttpServer server;
    private static Path uploads;

    private TestSdk() {
    }

    public static synchronized String serverUrl() {
        try {
            if (server == null) {
                Path dir = Files.createTempDirectory("stat-server");
                Path settings = dir.resolve("settings.properties");
                Files.writeString(settings, "enabledAppKeys=" + ON_KEY + "\ndept.user-1=dept-100\n");
                uploads = dir.resolve("uploads.log");
                server = StatServer.start(0, settings, uploads);
            }
            return "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The decrypted bodies the stand-in server has received, oldest first. */
    public static List<String> uploads() throws IOException {
        serverUrl();
        return Files.exists(uploads) ? Files.readAllLines(uploads, StandardCharsets.UTF_8) : new ArrayList<>();
    }

    /** Options that point both servers at the stand-in server. */
    public static StatManager.StatOptions options() {
        String url = serverUrl();
        return new StatManager.StatOptions().ipAddress(url).settingIpAddress(url);
    }

    /** Starts the SDK with the switched-on key and waits until the server has switched it on. */
    public static void initOn(StatManager.StatOptions options) {
        StatManager.getInstance().init(RuntimeEnvironment.getApplication(), ON_KEY, options);
        await(() -> isEnabled());
    }

    public static boolean isEnabled() {
        return (Boolean) get(StatSdk.getInstance(), "enable");
    }

    /**
     * Puts the SDK's singletons back as a new process has them. The database and preferences of
     * the current application stay, as they do on a device.
     */
    public static void restart() {
        StatSdk sdk = StatSdk.getInstance();
        StatPollMgr poll = (StatPollMgr) get(sdk, "statPollMgr");
        if (poll != null) {
            poll.stop();
        }
        for (String name : new String[]{"foregroundListener", "statModel", "sessionManager", "pageManager",
                "context", "collectionMode", "reportPolicy", "statPollMgr"}) {
            set(sdk, name, null);
        }
        set(sdk, "enable", false);
        SessionManagerImp sessions = SessionManagerImp.getInstance();
        for (String name : new String[]{"statRepository", "handler", "context", "session"}) {
            set(sessions, name, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        ForegroundCallbacksNew callbacks = ForegroundCallbacksNew.get();
        if (callbacks != null) {
            app.unregisterActivityLifecycleCallbacks(callbacks);
        }
        app.unregisterActivityLifecycleCallbacks(StatActivityLifecycleObserver.getInstance());
        set(ForegroundCallbacksNew.class, "instance", null);
        set(APIManager.class, "apiManager", null);
        set(BaseInfo.class, "baseInfo", null);
        set(StatModel.class, "isUpLoading", false);
        StatCrashHandler.INSTANCE = null;
        set(XCrash.class, "initialized", false);
        LogUploadManager logs = LogUploadManager.getInstance();
        logs.setAppLogDirs(null);
        logs.setSystemLogDirs(null);
        set(logs, "fileUploadInfo", new FileUploadInfo());
        StatConstant.DEBUG = false;
        StatConstant.COLLECTION_MODE = CollectionMode.AUTO;
        StatConstant.REPORT_INTERVAL = 60 * 1000L;

        // A fresh repository on this application's database, opened as StatManager.init opens it.
        // The old one is left open: background writes of the last run may still reach it.
        set(StatDb.class, "instance", null);
        StatManager manager = StatManager.getInstance();
        set(manager, "context", app);
        try {
            Constructor<StatRepositoryImp> constructor = StatRepositoryImp.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            StatRepositoryImp repository = constructor.newInstance();
            set(StatRepositoryImp.class, "instance", repository);
            set(PageManagerImp.getInstance(), "repository", repository);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        set(PageManagerImp.getInstance(), "page", null);
        set(PageManagerImp.getInstance(), "sparseArray", new SparseArray<>());
        set(manager, "context", null);
        set(manager, "statSdk", null);
    }

    /** Runs the main looper and waits for background threads until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // Counted in rounds: Robolectric's clock stands still unless a test moves it.
        for (int round = 0; ; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (round == 500) {
                fail("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The first column of the first row of a query on the SDK's database, as text. */
    public static String query(String sql, Object... args) {
        try (Cursor cursor = StatDb.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper()
                .getReadableDatabase().query(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static int count(String table) {
        return Integer.parseInt(query("select count(*) from " + table));
    }

    public static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
