/*
 * Robolectric tests of custom events: one stored with its current session, page and parameter map,
 * and one refused for an empty id.
 */
package com.ralvalor.statics.core;

import static org.junit.Assert.assertEquals;

import com.ralvalor.statics.strategy.SessionManagerImp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CustomEventTest {

    @Before
    public void start() {
        TestSdk.restart();
        TestSdk.initOn(TestSdk.options());
    }

    @Test
    public void storesTheEventWithItsSessionPageAndMap() {
        Object page = new Object();
        // Resuming a page first gives the event a current page whose id and class name it records.
        StatManager.getInstance().onPageResume(page);
        StatManager.getInstance().saveCustomEvent("click", Collections.singletonMap("button", "ok"));
        TestSdk.await(() -> TestSdk.count("custom_event") == 1);

        assertEquals("click", TestSdk.query("select event_id from custom_event"));
        // The map is stored as JSON text.
        assertEquals("{\"button\":\"ok\"}", TestSdk.query("select content from custom_event"));
        assertEquals(SessionManagerImp.getInstance().getCurrentSession().getSessionId(),
                TestSdk.query("select session_id from custom_event"));
        assertEquals(PageManagerImp.getInstance().getCurrentPage().getPageId(),
                TestSdk.query("select page_id from custom_event"));
        // page_name is the class name of the object passed to onPageResume.
        assertEquals(Object.class.getName(), TestSdk.query("select page_name from custom_event"));
    }

    @Test
    public void anEmptyEventIdStoresNothing() {
        // The empty id is dropped, while the null map still lets "kept" be stored, so exactly one
        // row is seen.
        StatManager.getInstance().saveCustomEvent("", Collections.singletonMap("button", "ok"));
        StatManager.getInstance().saveCustomEvent("kept", null);
        TestSdk.await(() -> TestSdk.count("custom_event") == 1);
        assertEquals("kept", TestSdk.query("select event_id from custom_event"));
    }
}
