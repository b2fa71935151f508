/*
 * Robolectric tests of session lifetime around the 30 s background limit. Going to the background
 * writes the session's end time. Returning within 20 s keeps the same session. After 31 s in the
 * background the session is marked complete, and coming back stores a second one. A message-less
 * app exception after completion must save a new session under latest_session and store it as a
 * second row.
 */
package com.ralvalor.statics.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralvalor.statics.db.dbFlow.Session;
import com.ralvalor.statics.db.helper.SharedPreferencesHelper;
import com.ralvalor.statics.strategy.SessionManagerImp;
import com.ralvalor.statics.util.JSONUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The SDK's classes are instrumented here so that System.currentTimeMillis follows Robolectric's
 * clock, which the test moves past the 30 s limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ralvalor.statics")
public class SessionTest {

    @Before
    public void start() {
        TestSdk.restart();
        TestSdk.initOn(TestSdk.options());
    }

    @Test
    public void backgroundKeepsTheSessionFor30SecondsThenCompletesIt() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // The session row is created when the first activity starts.
        String first = TestSdk.query("select session_id from session");

        activity.pause().stop();
        // Moving to the background writes an end time, so the stored value stops being "0".
        TestSdk.await(() -> !"0".equals(TestSdk.query("select end_time from session")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // After 20 s, under the limit, resuming keeps the first session and adds no row.
        activity.restart().resume();
        assertEquals(first, SessionManagerImp.getInstance().getCurrentSession().getSessionId());
        assertEquals(1, TestSdk.count("session"));

        activity.pause().stop();
        // 31 s exceeds the limit, so the complete flag of the first session turns to "1".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TestSdk.await(() -> "1".equals(TestSdk.query("select complete from session where session_id = ?", first)));

        activity.restart().resume();
        // Resuming after completion starts a new session, giving two rows.
        TestSdk.await(() -> TestSdk.count("session") == 2);
        assertNotEquals(first, SessionManagerImp.getInstance().getCurrentSession().getSessionId());
    }

    @Test
    public void aCrashWithoutMessageAfterTheSessionCompletedSavesANewOne() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        String first = TestSdk.query("select session_id from session");
        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TestSdk.await(() -> "1".equals(TestSdk.query("select complete from session where session_id = ?", first)));

        // An empty message with the old session already complete must not reuse it.
        StatSdk.getInstance().onAppException("");

        Session saved = JSONUtil.getObjectFromJson(SharedPreferencesHelper.getInstance().getString("latest_session"), Session.class);
        // The saved JSON belongs to a new session that has its end time set, and that session is
        // also stored as a second row.
        assertNotEquals(first, saved.getSessionId());
        assertTrue(saved.getEndTime() > 0);
        TestSdk.await(() -> TestSdk.count("session") == 2);
    }
}
