/*
 * Robolectric tests of page time tracking. In AUTO mode each activity shown then paused yields a
 * page row in the current session, with its duration and the AUTO ordinal as type. In MANUAL mode
 * activities are ignored and only pages passed to onPageResume and onPagePause are stored.
 * Durations come from Robolectric's main-looper clock, which the tests move with idleFor.
 */
package com.ralvalor.statics.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralvalor.statics.enmus.CollectionMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Instrumented as SessionTest is, so that page durations follow Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ralvalor.statics")
public class PageTest {

    /**
     * Two empty activities, so each visit's page_name is a distinct class name.
     */
    public static class FirstActivity extends Activity {
    }

    public static class SecondActivity extends Activity {
    }

    @Before
    public void restart() {
        TestSdk.restart();
    }

    @Test
    public void autoModeStoresARowForEveryActivityVisit() {
        TestSdk.initOn(TestSdk.options());
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        // Two seconds pass while FirstActivity is shown, so its row should hold about 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Pausing ends the visit and writes its row before the next activity is built.
        first.pause();
        ActivityController<SecondActivity> second = Robolectric.buildActivity(SecondActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        second.pause();
        TestSdk.await(() -> TestSdk.count("page") == 2);

        String session = TestSdk.query("select session_id from session");
        // Both rows belong to the one session begun at init.
        assertEquals("2", TestSdk.query("select count(*) from page where session_id = ?", session));
        assertDuration(2000, TestSdk.query("select duration from page where page_name = ?", FirstActivity.class.getName()));
        assertDuration(3000, TestSdk.query("select duration from page where page_name = ?", SecondActivity.class.getName()));
        // The type column holds the collection mode's ordinal, stored as text.
        assertEquals(String.valueOf(CollectionMode.AUTO.ordinal()), TestSdk.query("select distinct type from page"));
    }

    @Test
    public void manualModeStoresOnlyTheNamedPages() {
        TestSdk.initOn(TestSdk.options().collectionMode(CollectionMode.MANUAL));
        // This activity visit stores nothing in MANUAL mode, so the only row is the manual page
        // below.
        Robolectric.buildActivity(FirstActivity.class).setup().pause();
        // The object is never started as an activity; only its class name ends up in the row.
        Object page = new SecondActivity();

        StatManager.getInstance().onPageResume(page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StatManager.getInstance().onPagePause(page);
        TestSdk.await(() -> TestSdk.count("page") == 1);

        assertEquals(SecondActivity.class.getName(), TestSdk.query("select page_name from page"));
        assertDuration(3000, TestSdk.query("select duration from page"));
        assertEquals(String.valueOf(CollectionMode.MANUAL.ordinal()), TestSdk.query("select type from page"));
    }

    /** Showing an activity moves Robolectric's clock on by a few frames. */
    private static void assertDuration(long expected, String actual) {
        long duration = Long.parseLong(actual);
        assertTrue(actual, duration >= expected && duration < expected + 100);
    }
}
