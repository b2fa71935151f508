/*
 * Robolectric tests of StatManager.init. Without a key, init reads the appKey meta-data from the
 * manifest and begins a session. With options, init copies debug, report interval, URLs,
 * collection mode and log folders into the SDK's globals, and installs StatCrashHandler while
 * keeping the app's handler inside it. An empty key, another process or a second call are refused.
 */
package com.ralvalor.statics.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.ralvalor.statics.constant.BaseInfoConstant;
import com.ralvalor.statics.constant.StatConstant;
import com.ralvalor.statics.constant.StatUrl;
import com.ralvalor.statics.enmus.CollectionMode;
import com.ralvalor.statics.log.LogUploadManager;
import com.ralvalor.statics.util.DeviceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The same Application serves as the context for each init.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void restart() {
        TestSdk.restart();
    }

    @Test
    public void initReadsTheAppKeyFromTheManifestAndBeginsASession() {
        Bundle metaData = new Bundle();
        metaData.putString(DeviceUtil.APP_KEY_META_DATA, "manifest-key");
        // The metadata is placed in Robolectric's package info, where the manifest lookup reads
        // it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        StatManager.getInstance().init(app);

        assertEquals("manifest-key", BaseInfoConstant.APP_KEY);
        assertEquals(app.getPackageName(), BaseInfoConstant.PACKAGE_NAME);
        assertNotNull(BaseInfoConstant.DEVICE_ID);
        // Session creation is async, so the test waits for the row.
        TestSdk.await(() -> TestSdk.count("session") == 1);
    }

    @Test
    public void initAppliesTheOptions() {
        Thread.UncaughtExceptionHandler appHandler = (thread, error) -> { };
        // reportInterval is set twice, and the assertion below expects 120000 to stay rather than
        // the later 30000.
        StatManager.getInstance().init(app, TestSdk.ON_KEY, TestSdk.options()
                .isDebug(true)
                .reportInterval(120000)
                .reportInterval(30000)
                .collectionMode(CollectionMode.MANUAL)
                .setAppLogDir("/logs/app")
                .setSystemLogDir("/logs/system")
                .uncaughtExceptionHandler(appHandler));
        // The test waits until the settings server has enabled the SDK before checking the
        // globals.
        TestSdk.await(TestSdk::isEnabled);

        assertTrue(StatConstant.DEBUG);
        assertEquals(120000, StatConstant.REPORT_INTERVAL);
        // The server URL is stored with a trailing slash for both the base and the settings URL.
        assertEquals(TestSdk.serverUrl() + "/", StatUrl.BASE_URL);
        assertEquals(TestSdk.serverUrl() + "/", StatUrl.BASE_SETTING_URL);
        assertEquals(CollectionMode.MANUAL, StatConstant.COLLECTION_MODE);
        assertArrayEquals(new String[]{"/logs/app"}, LogUploadManager.getInstance().getAppLogDirs());
        assertArrayEquals(new String[]{"/logs/system"}, LogUploadManager.getInstance().getSystemLogDirs());
        assertSame(StatCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // The app's handler is kept in StatCrashHandler's uncaughtExceptionHandler field, read
        // here by reflection.
        assertSame(appHandler, TestSdk.get(StatCrashHandler.getInstance(), "uncaughtExceptionHandler"));
    }

    @Test
    public void anEmptyKeyASecondInitAndAnotherProcessAreRefused() {
        StatManager.getInstance().init(app, "");
        // A null context shows that init was refused.
        assertNull(StatManager.getInstance().getContext());

        // With Robolectric's pid set to the JVM's own process, init sees a process other than the
        // app's and refuses to start.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        StatManager.getInstance().init(app, TestSdk.ON_KEY);
        assertNull(StatManager.getInstance().getContext());

        // With pid 0, init goes ahead on the next call.
        ShadowProcess.setPid(0);
        StatManager.getInstance().init(app, TestSdk.ON_KEY);
        // The second call changes nothing: the context and ON_KEY stay from the first.
        StatManager.getInstance().init(app, "second-key");
        assertSame(app, StatManager.getInstance().getContext());
        assertEquals(TestSdk.ON_KEY, BaseInfoConstant.APP_KEY);
    }
}
