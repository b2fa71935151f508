/*
 * Robolectric tests of crash capture. An exception thrown on a new thread must reach the app's own
 * handler, start DialogActivity, store a log row of type 2 and save the ended session under
 * latest_session. The handler must also call System.exit(0). A native crash given straight to
 * StatManager's xCrash callback must be stored with its banner line removed. Each test restarts
 * the SDK and installs a recording app handler before running.
 */
package com.ralvalor.statics.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ralvalor.statics.db.dbFlow.Session;
import com.ralvalor.statics.db.helper.SharedPreferencesHelper;
import com.ralvalor.statics.strategy.SessionManagerImp;
import com.ralvalor.statics.util.JSONUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import xcrash.ICrashCallback;
import xcrash.XCrash;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    /**
     * Filled by the app's handler, so the test can check that the SDK passes the same throwable
     * on.
     */
    private final AtomicReference<Throwable> appHandlerGot = new AtomicReference<>();

    @Before
    public void start() {
        TestSdk.restart();
        TestSdk.initOn(TestSdk.options().uncaughtExceptionHandler((thread, error) -> appHandlerGot.set(error)));
    }

    @Test
    public void anUncaughtExceptionIsStoredAndStartsTheDialog() throws InterruptedException {
        IllegalStateException crash = new IllegalStateException("crash!");
        // Every status passed to System.exit is collected here.
        List<Integer> exits = new ArrayList<>();
        // System.exit, the handler's last step, is refused here so that the test run goes on.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check is allowed, so only exit is refused.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                // Throwing stops the JVM from quitting. The JVM ignores an exception thrown inside
                // an uncaught-exception handler.
                throw new SecurityException("exit refused in the test");
            }
        });
        try {
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // The uncaught handler runs on the dying thread, so join returns only after the SDK's
            // handler has finished.
            thread.join();
        } finally {
            // The security manager is removed even if the thread work throws, so later tests can
            // exit normally.
            System.setSecurityManager(null);
        }

        // Exactly one exit call, with status 0.
        assertEquals(List.of(0), exits);
        assertSame(crash, appHandlerGot.get());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(DialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        String session = SessionManagerImp.getInstance().getCurrentSession().getSessionId();
        // The log row is written off the calling thread, so the test waits for it.
        TestSdk.await(() -> TestSdk.count("log") == 1);
        assertEquals("2", TestSdk.query("select type from log where session_id = ?", session));
        // The stored content begins with the exception's toString, class name then message.
        assertTrue(TestSdk.query("select content from log").startsWith("java.lang.IllegalStateException: crash!"));
        Session saved = JSONUtil.getObjectFromJson(SharedPreferencesHelper.getInstance().getString("latest_session"), Session.class);
        assertEquals(session, saved.getSessionId());
        // The saved JSON is the current session with an end time filled in by the crash path.
        assertTrue(saved.getEndTime() > 0);
    }

    @Test
    public void aNativeCrashIsStoredWithoutItsBanner() throws Exception {
        // The callback that StatManager hands to xCrash, whose native part cannot load on the JVM.
        Constructor<?> constructor = Class.forName(StatManager.class.getName() + "$XcrashCallback")
                .getDeclaredConstructor(StatManager.class);
        // XcrashCallback is an inner class of StatManager, so its constructor takes the outer
        // instance and has to be made accessible.
        constructor.setAccessible(true);
        ICrashCallback callback = (ICrashCallback) constructor.newInstance(StatManager.getInstance());

        // The tombstone text starts with a line of asterisks. The assertion below expects only
        // that first line to be dropped.
        callback.onCrash("/tombstone", "*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\n"
                + "Tombstone maker: 'xCrash'\nsignal 11 (SIGSEGV)\n");

        TestSdk.await(() -> TestSdk.count("log") == 1);
        assertEquals("Tombstone maker: 'xCrash'\nsignal 11 (SIGSEGV)\n", TestSdk.query("select content from log"));
        // Native crashes share log type 2 with Java crashes.
        assertEquals("2", TestSdk.query("select type from log"));
        // xCrash keeps its own files where the app may write.
        assertTrue(XCrash.getLogDir().startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
    }
}
