/*
 * Checks that uploads wait for an area. With the server's area cleared before the app starts,
 * recorded events stay in the event cache and no data upload is made after the activity stops.
 */
package com.jalnoren.aiolos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.jalnoren.analytics.AiolosAnalytics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.AnalyticsService;

public class AreaGateTest extends AiolosTestBase {

    @BeforeClass
    public static void noArea() {
        // JUnit runs the superclass's @BeforeClass first, so the server is already started when
        // the area is cleared, before any activity exists.
        AnalyticsService.area = null;
    }

    @Test
    public void withoutAnAreaNothingIsUploaded() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        AiolosAnalytics.get().recordEvent("e1");
        activity.pause().stop();
        // A fixed sleep instead of await, because the expected outcome is that nothing happens.
        Thread.sleep(1500);
        assertFalse(RemoteAreaConfig.getInstance().hasCountry());
        assertEquals(0, dataUploads().size());
        // Three events remain cached, e1 among them, waiting for an area before they can be sent.
        assertEquals(3, EventCache.getInstance().readEvents().size());
    }
}
