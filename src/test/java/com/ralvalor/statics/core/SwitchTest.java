/*
 * Robolectric tests of the SDK's on/off switch, which the settings server answers per app key and
 * which the SDK caches in preferences under "sdk_enable". The before step runs a first start with
 * the switched-on key, so that answer is cached, and then restarts as a new process would. Each
 * test starts again and checks one outcome. The "on" answer lets activity lifecycle events reach
 * the database. The "off" answer turns the SDK off, clears the cached flag, leaves nothing
 * scheduled and records nothing more. An unreachable settings server leaves the cached flag as it
 * was.
 */
package com.ralvalor.statics.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ralvalor.statics.util.PreferenceWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SwitchTest {
    /**
     * Read from the same default store that SharedPreferencesHelper.init opens, so the test sees
     * the flag the SDK wrote.
     */
    private final SharedPreferences preferences = PreferenceWrapper.getDefault(RuntimeEnvironment.getApplication());

    /** A first run that the settings server switched on, then a new process. */
    @Before
    public void switchedOnBefore() {
        // The first restart clears whatever the previous test left; initOn then returns only once
        // the server's "on" answer is in, and the second restart leaves that answer cached for the
        // test.
        TestSdk.restart();
        TestSdk.initOn(TestSdk.options());
        TestSdk.restart();
    }

    @Test
    public void anOnAnswerIsCachedAndRegistersTheCallbacks() {
        // This value was written by the before step's server answer, not by this test's init.
        assertTrue(preferences.getBoolean("sdk_enable", false));
        TestSdk.initOn(TestSdk.options());

        // Create, pause and stop drive the lifecycle callbacks; a page row and a session end time
        // other than "0" prove they were registered.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        TestSdk.await(() -> TestSdk.count("page") == 1
                && !"0".equals(TestSdk.query("select end_time from session")));
    }

    @Test
    public void anOffAnswerUnregistersTheCallbacksAndStopsPolling() {
        StatManager.getInstance().init(RuntimeEnvironment.getApplication(), TestSdk.OFF_KEY, TestSdk.options());
        // Right after init the SDK is already on, taken from the cached flag before the server has
        // answered.
        assertTrue(TestSdk.isEnabled());
        TestSdk.await(() -> !TestSdk.isEnabled());
        assertFalse(preferences.getBoolean("sdk_enable", true));
        // A zero next-task time means no delayed task is left on the main looper, so the upload
        // poll was removed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        StatManager.getInstance().saveCustomEvent("click", null);
        // A condition that is already true just idles the main looper once, letting any queued
        // work run before the counts are read.
        TestSdk.await(() -> true);
        assertEquals(0, TestSdk.count("page") + TestSdk.count("custom_event"));
        assertEquals("0", TestSdk.query("select end_time from session"));
    }

    @Test
    public void anUnreachableServerKeepsTheCachedFlag() {
        // Debug logging makes the SDK write under the "Stat" tag, which is how the failed settings
        // lookup is detected.
        StatManager.getInstance().init(RuntimeEnvironment.getApplication(), TestSdk.OFF_KEY,
                TestSdk.options().settingIpAddress(TestSdk.DEAD_URL).isDebug(true));
        TestSdk.await(() -> ShadowLog.getLogsForTag("Stat").stream()
                .anyMatch(log -> log.msg.startsWith("getSdkSetting error")));
        // The failed lookup leaves both the in-memory switch and the cached flag at the earlier
        // "on" answer.
        assertTrue(TestSdk.isEnabled());
        assertTrue(preferences.getBoolean("sdk_enable", false));
    }
}
