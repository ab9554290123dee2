/*
 * Checks that recorded events survive a refused upload. Several kinds of events are recorded and
 * the server rejects the first upload. After one more event and a second stop, the accepted upload
 * must hold every event and the cache must be empty. It also checks event fields and upload-wide
 * fields.
 */
package com.jalnoren.aiolos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.umeng.UmengAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import standin.AnalyticsService;

public class EventUploadTest extends AiolosTestBase {

    @Test
    public void eventsAreKeptUntilTheServerTakesThem() throws Exception {
        ActivityController<Activity> activity = startActivity();
        AiolosAnalytics.get().recordEvent("e1");
        AiolosAnalytics.get().recordEvent("e2", "a");
        AiolosAnalytics.get().recordEvent("e3", "a", "b");
        UmengAnalytics.get().sendEvent4Aiolos("e4", "key", "");
        AiolosCore.getInstance().startEvent("timed");
        AiolosCore.getInstance().endEvent("timed");

        // the server refuses the first upload: nothing is lost
        AnalyticsService.uploadStatus = "0";
        activity.pause().stop();
        await(() -> dataUploads().size() == 1);
        AnalyticsService.uploadStatus = "1";
        AiolosAnalytics.get().recordEvent("e5");
        // A second visible period whose stop sends the retried events together with e5.
        activity.restart().resume();
        activity.pause().stop();
        await(() -> dataUploads().size() == 2 && EventCache.getInstance().readEvents().isEmpty());

        JSONObject upload = dataUploads().get(1);
        // Events from both visible periods appear in the second upload, so nothing was dropped
        // after the refusal. e3 is checked separately below.
        for (String id : new String[]{SESSION_START, "e1", "e2", "e4", "timed", "e5", SESSION_LENGTH}) {
            assertFalse(id, events(upload, id).isEmpty());
        }
        JSONObject e3 = events(upload, "e3").get(0);
        // recordEvent's second and third arguments appear as eva and eex.
        assertEquals("a", e3.getString("eva"));
        assertEquals("b", e3.getString("eex"));
        assertEquals("2", events(upload, "timed").get(0).getString("ety"));
        // Each event carries the session id current when it was recorded.
        assertEquals(AiolosConfig.sessionId, e3.getString("eui"));
        // ntp must be digits only.
        assertTrue(upload.getString("ntp").matches("\\d+"));
        assertEquals("jalnoren_newyear", upload.getString("aky"));
        assertEquals("A001", upload.getString("ach"));
        assertEquals("本机", upload.getString("ctr"));
    }
}
