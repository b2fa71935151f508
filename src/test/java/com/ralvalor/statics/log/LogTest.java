/*
 * Robolectric tests of log upload and log file parsing. sendLogToServer sends the batches kept in
 * the temp folder, then the app log folder, then the system log folder, one upload each, and
 * deletes the files once sent. A failed batch is saved as JSON in the temp folder and the failure
 * text reaches the callback. Empty folders give a fixed failure message. Before init, sending does
 * nothing at all. LogFileUtil reads the default folders directly, which shows how entries are
 * split, timed and levelled, and that reading deletes nothing.
 */
package com.ralvalor.statics.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvalor.statics.bean.http.LogRequestBean;
import com.ralvalor.statics.bean.log.LogBean;
import com.ralvalor.statics.constant.StatConstant;
import com.ralvalor.statics.core.StatManager;
import com.ralvalor.statics.core.TestSdk;
import com.ralvalor.statics.util.JSONUtil;
import com.ralvalor.statics.util.LogFileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    private static final String APP_LOG = "2024-03-01 12:00:00.123  100 200 I first entry\n"
            + "  continued\n"
            + "2024-03-01 12:00:05.456  100 201 E second entry\n";
    /**
     * The blank line is dropped, so this text gives two system entries of type 1.
     */
    private static final String SYSTEM_LOG = "kernel: one\n\nkernel: two\n";

    /**
     * Stays null until one of the callbacks runs, so a test can tell "no callback" from a result.
     */
    private final AtomicReference<String> result = new AtomicReference<>();
    private final SendLogCallback callback = new SendLogCallback() {
        @Override
        public void onSendSuccess() {
            result.set("success");
        }

        @Override
        public void onSendFail(String message) {
            result.set("fail: " + message);
        }
    };
    private File appDir;
    private File systemDir;

    @Before
    public void start() throws IOException {
        TestSdk.restart();
        // The SDK's own folders sit under external storage, which must count as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Emptying the temp and default folders keeps files from earlier tests out of the uploads
        // and reads.
        for (String dir : new String[]{StatConstant.TEMP_LOG_DIR, StatConstant.DEFAULT_APP_LOG_DIR,
                StatConstant.DEFAULT_SYSTEM_LOG_DIR}) {
            File folder = new File(dir);
            folder.mkdirs();
            for (File file : folder.listFiles()) {
                file.delete();
            }
        }
        // These fresh folders are passed to init, so the send tests never touch the default ones.
        appDir = Files.createTempDirectory("app-logs").toFile();
        systemDir = Files.createTempDirectory("system-logs").toFile();
    }

    private static File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
        return file;
    }

    /**
     * Each init points the SDK at this test's folders, whatever the options passed in.
     */
    private void init(StatManager.StatOptions options) {
        StatManager.getInstance().init(RuntimeEnvironment.getApplication(), TestSdk.ON_KEY,
                options.setAppLogDir(appDir.getPath()).setSystemLogDir(systemDir.getPath()));
    }

    private String send() {
        StatManager.getInstance().sendLogToServer(callback);
        // Blocks until either callback has run.
        TestSdk.await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Parsed with the default locale and time zone, giving the same milliseconds the entries
     * carry.
     */
    private static long time(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).parse(text).getTime();
    }

    /**
     * Checks the two entries of APP_LOG: the continued line kept inside the first entry, each
     * entry's parsed time, and levels 2 and 4.
     */
    private static void assertAppEntries(List<LogBean> entries) throws ParseException {
        assertEquals(2, entries.size());
        assertEquals("2024-03-01 12:00:00.123  100 200 I first entry\n  continued", entries.get(0).getContent());
        assertEquals("2024-03-01 12:00:05.456  100 201 E second entry", entries.get(1).getContent());
        assertEquals(time("2024-03-01 12:00:00.123"), entries.get(0).getTime());
        assertEquals(time("2024-03-01 12:00:05.456"), entries.get(1).getTime());
        assertEquals(2, entries.get(0).getLevel());
        assertEquals(4, entries.get(1).getLevel());
    }

    @Test
    public void sendsKeptBatchesThenAppAndSystemLogsAndDeletesTheFiles() throws Exception {
        init(TestSdk.options());
        LogBean kept = new LogBean();
        kept.setContent("kept from an earlier run");
        // A kept batch is a LogRequestBean stored as JSON, the same form a failed batch is saved
        // in.
        write(new File(StatConstant.TEMP_LOG_DIR), "crash-1.log", JSONUtil.getJSONStr(LogRequestBean.convert(List.of(kept))));
        write(appDir, "app.log", APP_LOG);
        write(systemDir, "system.log", SYSTEM_LOG);
        int before = TestSdk.uploads().size();

        assertEquals("success", send());

        // Only bodies received after this test's send are examined.
        List<String> uploads = TestSdk.uploads().subList(before, TestSdk.uploads().size());
        // The three bodies arrive in a fixed order: the kept batch, then the app log, then the
        // system log.
        assertEquals(3, uploads.size());
        JsonArray keptLog = JsonParser.parseString(uploads.get(0)).getAsJsonObject().getAsJsonArray("log");
        assertEquals("kept from an earlier run", keptLog.get(0).getAsJsonObject().get("content").getAsString());
        JsonObject app = JsonParser.parseString(uploads.get(1)).getAsJsonObject();
        assertEquals(TestSdk.ON_KEY, app.getAsJsonObject("baseInfo").getAsJsonObject("appInfo").get("appKey").getAsString());
        assertAppEntries(JSONUtil.<LogRequestBean>getObjectFromJson(uploads.get(1), LogRequestBean.class).getLog());
        JsonArray systemLog = JsonParser.parseString(uploads.get(2)).getAsJsonObject().getAsJsonArray("log");
        assertEquals(2, systemLog.size());
        assertEquals("kernel: two", systemLog.get(1).getAsJsonObject().get("content").getAsString());
        assertEquals(1, systemLog.get(1).getAsJsonObject().get("type").getAsInt());

        // After success the app, system and temp folders are all empty.
        assertEquals(0, appDir.list().length + systemDir.list().length + new File(StatConstant.TEMP_LOG_DIR).list().length);
    }

    @Test
    public void aFailedBatchIsKeptAsJsonAndReported() throws IOException {
        init(TestSdk.options().ipAddress(TestSdk.DEAD_URL));
        write(appDir, "app.log", APP_LOG);

        // The callback message carries the connection error's text after the "fail: " prefix.
        assertTrue(send().startsWith("fail: Failed to connect"));

        // The failed app batch, with both its entries, is now a single kept batch in the temp
        // folder.
        List<LogRequestBean> keptBatches = LogFileUtil.getTempLogFile();
        assertEquals(1, keptBatches.size());
        assertEquals(2, keptBatches.get(0).getLog().size());
    }

    @Test
    public void noFileToSendIsReportedAndNothingHappensBeforeInit() throws IOException {
        File file = write(appDir, "app.log", APP_LOG);
        // Before init, sending neither uploads nor calls back.
        StatManager.getInstance().sendLogToServer(callback);
        TestSdk.await(() -> true);
        assertNull(result.get());
        // The file is deleted so the folders are empty for the second half of the test.
        assertTrue(file.delete());

        init(TestSdk.options());
        // With the SDK started but no file in any folder, the fixed no-files message is reported.
        assertEquals("fail: 没有要上传的日志文件", send());
    }

    @Test
    public void theDefaultFoldersAreReadWithoutUploading() throws Exception {
        write(new File(StatConstant.DEFAULT_APP_LOG_DIR), "app.log", APP_LOG);
        write(new File(StatConstant.DEFAULT_SYSTEM_LOG_DIR), "system.log", SYSTEM_LOG);

        // Without init, LogFileUtil reads the default folders.
        assertAppEntries(LogFileUtil.getAppLogFromFile());
        List<LogBean> system = LogFileUtil.getSystemLogFromFile();
        assertEquals("kernel: two", system.get(system.size() - 1).getContent());
        assertEquals(1, system.get(0).getType());
        // Reading leaves the file in place; only a successful send deletes it.
        assertEquals(1, new File(StatConstant.DEFAULT_APP_LOG_DIR).list().length);
    }

    @Test
    public void aFileOpeningWithABlankLineIsReadAndSent() throws Exception {
        write(new File(StatConstant.DEFAULT_APP_LOG_DIR), "app.log", "\n" + APP_LOG);
        List<LogBean> entries = LogFileUtil.getAppLogFromFile();
        // A leading blank line yields an extra first entry with level -1, and the two normal
        // entries follow it unchanged.
        assertEquals(-1, entries.get(0).getLevel());
        assertAppEntries(entries.subList(1, 3));

        init(TestSdk.options());
        write(appDir, "app.log", "\n" + APP_LOG);
        // A file of this shape still uploads without error.
        assertEquals("success", send());
    }
}
