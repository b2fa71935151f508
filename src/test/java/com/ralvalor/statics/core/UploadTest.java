package com.ralvalor.statics.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvalor.statics.enmus.CollectionMode;
import com.ralvalor.statics.enmus.ReportPolicy;
import com.ralvalor.statics.http.StatModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Only the restart is shared; each test starts the SDK itself with its own options.
     */
    @Before
    public void restart() {
        TestSdk.restart();
    }

    /** A page, a custom event and a crash log in the current session. */
    static void record() {
        // Any object serves as a page; its class name is what the upload shows as pageName.
        Object page = new Object();
        StatManager.getInstance().onPageResume(page);
        StatManager.getInstance().saveCustomEvent("click", Collections.singletonMap("button", "ok"));
        StatManager.getInstance().onPagePause(page);
        // The crash text is stored as a log row, which reaches the upload with type 2.
        StatSdk.getInstance().onAppException("boom");
        // The rows are written off the calling thread, so the helper waits until each table holds
        // exactly one.
        TestSdk.await(() -> TestSdk.count("page") == 1 && TestSdk.count("custom_event") == 1 && TestSdk.count("log") == 1);
    }

    /**
     * Waits until the server holds more than before bodies and parses the newest; with before = 3
     * it returns once a fourth body exists and parses the one at index 3.
     */
    static JsonObject awaitUpload(int before) throws IOException {
        TestSdk.await(() -> {
            try {
                return TestSdk.uploads().size() > before;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        List<String> uploads = TestSdk.uploads();
        return JsonParser.parseString(uploads.get(uploads.size() - 1)).getAsJsonObject();
    }

    @Test
    public void appStartUploadsTheLastRunAndDeletesWhatWasSent() throws IOException {
        TestSdk.initOn(TestSdk.options().collectionMode(CollectionMode.MANUAL));
        record();
        // The activity goes to the background; 31 seconds on the main looper's clock are then
        // enough for the session to be marked complete.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TestSdk.await(() -> "1".equals(TestSdk.query("select complete from session")));
        // The restart comes before the count, so only the upload made by the next init is counted.
        TestSdk.restart();
        int before = TestSdk.uploads().size();

        // With the APP_START policy the init itself sends the data of the previous run.
        StatManager.getInstance().init(RuntimeEnvironment.getApplication(), TestSdk.ON_KEY,
                TestSdk.options().reportMode(ReportPolicy.APP_START));
        JsonObject body = awaitUpload(before);

        JsonObject baseInfo = body.getAsJsonObject("baseInfo");
        assertEquals(TestSdk.ON_KEY, baseInfo.getAsJsonObject("appInfo").get("appKey").getAsString());
        assertEquals("Android", baseInfo.getAsJsonObject("terminalInfo").get("os").getAsString());
        // The userInfo key is present even though no user was set in this test.
        assertTrue(baseInfo.has("userInfo"));
        JsonObject session = body.getAsJsonArray("session").get(0).getAsJsonObject();
        assertTrue(session.get("complete").getAsBoolean());
        assertEquals(Object.class.getName(), session.getAsJsonArray("pages").get(0).getAsJsonObject().get("pageName").getAsString());
        JsonObject event = session.getAsJsonArray("customEvent").get(0).getAsJsonObject();
        assertEquals("click", event.get("eventId").getAsString());
        assertEquals("ok", event.get("button").getAsString());
        JsonObject log = body.getAsJsonArray("log").get(0).getAsJsonObject();
        assertEquals("boom", log.get("content").getAsString());
        assertEquals(2, log.get("type").getAsInt());

        // After a successful upload, the page, event and log rows are gone and no completed
        // session is left.
        TestSdk.await(() -> TestSdk.count("page") + TestSdk.count("custom_event") + TestSdk.count("log") == 0
                && "0".equals(TestSdk.query("select count(*) from session where complete = 1")));
    }

    @Test
    public void intervalUploadsEveryReportInterval() throws IOException {
        TestSdk.initOn(TestSdk.options().collectionMode(CollectionMode.MANUAL));
        record();
        int before = TestSdk.uploads().size();
        // The first poll comes one interval after start; with the 60-second default, 59 seconds
        // pass with no upload and the next second brings one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(before, TestSdk.uploads().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JsonObject body = awaitUpload(before);
        assertEquals("boom", body.getAsJsonArray("log").get(0).getAsJsonObject().get("content").getAsString());
        TestSdk.await(() -> TestSdk.count("page") + TestSdk.count("custom_event") + TestSdk.count("log") == 0);
        // The rows are gone but the open session stays.
        assertEquals(1, TestSdk.count("session"));

        StatManager.getInstance().saveCustomEvent("later", null);
        TestSdk.await(() -> TestSdk.count("custom_event") == 1);
        // One more 60-second interval brings the second upload, which carries the event saved
        // after the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(awaitUpload(before + 1).toString().contains("later"));
    }

    @Test
    public void aFailedUploadKeepsTheRows() {
        TestSdk.initOn(TestSdk.options().ipAddress(TestSdk.DEAD_URL).collectionMode(CollectionMode.MANUAL));
        record();
        // Null until a callback runs, which may happen on another thread.
        AtomicReference<Boolean> uploaded = new AtomicReference<>();
        // Calling the model directly gives a callback for this one upload, without waiting for a
        // poll.
        new StatModel().uploadUserActionInfo(new StatModel.UploadCallback() {
            @Override
            public void onUploadSuccess() {
                uploaded.set(true);
            }

            @Override
            public void onUploadFail() {
                uploaded.set(false);
            }
        });
        TestSdk.await(() -> uploaded.get() != null);
        assertFalse(uploaded.get());
        // The failed upload deletes none of the three rows.
        assertEquals(3, TestSdk.count("page") + TestSdk.count("custom_event") + TestSdk.count("log"));
    }
}
