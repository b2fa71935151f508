/*
 * Robolectric tests of DialogActivity's two buttons. The left button only closes it. The right
 * button shows a ProgressDialog, uploads the recorded data, toasts the result and closes. This
 * happens both when the server answers and when the URL is dead.
 */
package com.ralvalor.statics.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.ralvalor.statics.R;
import com.ralvalor.statics.enmus.CollectionMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Before
    public void restart() {
        // Only a restart here, since each test starts the SDK with its own options.
        TestSdk.restart();
    }

    @Test
    public void theLeftButtonCloses() {
        TestSdk.initOn(TestSdk.options());
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
        activity.findViewById(R.id.dialog_left_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRightButtonUploadsWithASpinnerAndToastsTheResult() throws IOException {
        TestSdk.initOn(TestSdk.options().collectionMode(CollectionMode.MANUAL));
        // Stores a record whose text contains "boom", which the upload is later checked for.
        UploadTest.record();
        // The server's upload count before the click, so awaitUpload waits for a newer one.
        int before = TestSdk.uploads().size();
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();

        activity.findViewById(R.id.dialog_right_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The activity finishes only after the upload has ended, so waiting for it also waits for
        // the toast.
        TestSdk.await(activity::isFinishing);
        // The toast text means "upload succeeded".
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(UploadTest.awaitUpload(before).toString().contains("boom"));
    }

    @Test
    public void aFailedUploadIsToastedAndCloses() {
        // DEAD_URL makes the upload fail, yet the activity still toasts and closes.
        TestSdk.initOn(TestSdk.options().ipAddress(TestSdk.DEAD_URL).collectionMode(CollectionMode.MANUAL));
        UploadTest.record();
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();

        activity.findViewById(R.id.dialog_right_btn).performClick();
        TestSdk.await(activity::isFinishing);
        // The toast text means "upload failed".
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
    }
}
