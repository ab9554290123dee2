/*
 * Robolectric test of the one-time activation report and of the custom values attached to data
 * uploads. It starts an activity, waits for the activation to be posted, then sets custom values
 * with setCS and a tag. Stopping the activity produces an upload whose fields it checks. It then
 * clears two values, cycles the activity again, and checks that the second upload carries empty
 * values while activations stay at one.
 */
package com.jalnoren.aiolos;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ActivationTest extends AiolosTestBase {

    /**
     * Counts posted payloads whose type field is "2", which this test treats as activation
     * reports.
     */
    private static int activations() throws Exception {
        int count = 0;
        for (JSONObject post : posted()) {
            count += "2".equals(post.optString("type")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void activationOnceAreaAndCustomValues() throws Exception {
        ActivityController<Activity> activity = startActivity();
        await(() -> EventTracker.getInstance().isPostActed(App.get()));
        assertEquals("本机", RemoteAreaConfig.getInstance().getCarrier());

        AiolosAnalytics.get().setCS("bym", "2019-05");
        AiolosAnalytics.get().setCS("bsx", "1");
        AiolosAnalytics.get().setCS("bag", "3");
        AiolosAnalytics.get().setCS("uct", "9");
        // Tag "a", then core tag "b", then "a" again yields "a;b;" below: a repeated tag is kept
        // once and each entry ends with ';'.
        AiolosAnalytics.get().setCS("tag", "a");
        AiolosCore.getInstance().setTag("b");
        AiolosAnalytics.get().setCS("tag", "a");
        // Stopping the only activity triggers the upload. The wait also requires the event cache
        // to be empty, so the upload has been accepted.
        activity.pause().stop();
        await(() -> dataUploads().size() == 1 && EventCache.getInstance().readEvents().isEmpty());
        JSONObject upload = dataUploads().get(0);
        // The single bym value "2019-05" is split into yea "2019" and mon "05" at the top level,
        // while the parent entry keeps it whole.
        assertEquals("2019", upload.getString("yea"));
        assertEquals("05", upload.getString("mon"));
        assertEquals("1", upload.getString("bsx"));
        assertEquals("3", upload.getString("bag"));
        assertEquals("9", upload.getString("uct"));
        assertEquals("a;b;", upload.getString("tag"));
        JSONObject parent = upload.getJSONObject("parent").getJSONArray("data").getJSONObject(0);
        assertEquals("2019-05", parent.getString("bym"));
        assertEquals("9", parent.getString("uct"));

        // signing out clears the values; the activation is not reported again
        AiolosAnalytics.get().setCS("uct", "");
        AiolosAnalytics.get().setCS("bym", "");
        // A second visible period, whose stop produces the second data upload.
        activity.restart().resume();
        activity.pause().stop();
        await(() -> dataUploads().size() == 2);
        upload = dataUploads().get(1);
        assertEquals("", upload.getString("uct"));
        // With bym cleared, the derived yea is empty too.
        assertEquals("", upload.getString("yea"));
        assertEquals("", upload.getJSONObject("parent").getJSONArray("data").getJSONObject(0).getString("uct"));
        // Still one after the second session, so the activation was posted only once.
        assertEquals(1, activations());
    }
}
