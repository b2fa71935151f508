package com.ralvalor.statics.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.gson.JsonObject;
import com.ralvalor.statics.bean.base.BaseInfo;
import com.ralvalor.statics.bean.base.UserInfo;
import com.ralvalor.statics.enmus.CollectionMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Before
    public void start() {
        TestSdk.restart();
        TestSdk.initOn(TestSdk.options().collectionMode(CollectionMode.MANUAL));
    }

    /**
     * No department arguments give a null list rather than an empty one, which is the case that
     * triggers the server lookup.
     */
    private static UserInfo user(String id, String... depIds) {
        UserInfo user = new UserInfo();
        user.setUserId(id);
        user.setDepIds(depIds.length == 0 ? null : Arrays.asList(depIds));
        return user;
    }

    @Test
    public void aUserWithoutDepartmentsGetsOneFromTheServerAndSurvivesARestart() throws IOException {
        StatManager.getInstance().setUserInfo(user("user-1"));
        // The department lookup runs in the background, so the test waits for it.
        TestSdk.await(() -> BaseInfo.get().getUserInfo().getDepIds() != null);
        assertEquals(Collections.singletonList("dept-100"), BaseInfo.get().getUserInfo().getDepIds());

        TestSdk.restart();
        TestSdk.initOn(TestSdk.options().collectionMode(CollectionMode.MANUAL));
        // After the restart the user is read back from preferences, not set again.
        assertEquals("user-1", BaseInfo.get().getUserInfo().getUserId());

        UploadTest.record();
        int before = TestSdk.uploads().size();
        // Sending directly avoids waiting a whole report interval for the poll.
        StatSdk.getInstance().sendToNet();
        JsonObject userInfo = UploadTest.awaitUpload(before).getAsJsonObject("baseInfo").getAsJsonObject("userInfo");
        assertEquals("user-1", userInfo.get("userId").getAsString());
        assertEquals("dept-100", userInfo.getAsJsonArray("depIds").get(0).getAsString());
    }

    @Test
    public void aUserWithDepartmentsIsKeptAtOnceAndClearRemovesIt() {
        UserInfo user = user("user-2", "dept-2");
        StatManager.getInstance().setUserInfo(user);
        // The very object passed in is kept at once, with no lookup.
        assertSame(user, BaseInfo.get().getUserInfo());

        StatManager.getInstance().clearUserInfo();
        assertNull(BaseInfo.get().getUserInfo());
        TestSdk.restart();
        TestSdk.initOn(TestSdk.options());
        // After clear and a restart there is still a user object, but with no user id.
        assertNull(BaseInfo.get().getUserInfo().getUserId());
    }

    @Test
    public void anUnknownUserKeepsNoDepartment() {
        StatManager.getInstance().setUserInfo(user("nobody"));
        // Waiting on the user id rather than on departments, since an unknown user never gets any.
        TestSdk.await(() -> "nobody".equals(BaseInfo.get().getUserInfo().getUserId()));
        assertNull(BaseInfo.get().getUserInfo().getDepIds());
    }

    @Test
    public void aFailedDepartmentLookupKeepsTheUserWithoutOne() {
        // Restarted again because the before step used a reachable settings server; here the
        // lookup must fail.
        TestSdk.restart();
        StatManager.getInstance().init(RuntimeEnvironment.getApplication(), TestSdk.ON_KEY,
                TestSdk.options().settingIpAddress(TestSdk.DEAD_URL));
        // An error that no subscriber takes ends up here; on a device it would crash the app.
        List<Throwable> errors = new ArrayList<>();
        // Errors that reach no subscriber are collected here instead of being rethrown.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            StatManager.getInstance().setUserInfo(user("user-3"));
            TestSdk.await(() -> !errors.isEmpty() || "user-3".equals(BaseInfo.get().getUserInfo().getUserId()));
        } finally {
            // Put back so the handler does not leak into other tests.
            RxJavaPlugins.setErrorHandler(null);
        }
        // The failed lookup must be handled inside the SDK, leaving nothing for the global
        // handler.
        assertEquals(Collections.emptyList(), errors);
        assertNull(BaseInfo.get().getUserInfo().getDepIds());
    }
}
