/*
 * Checks click tracking between apps. Clicks are recorded through startTrack; ordered broadcasts
 * carry a clicked app's request for its source and this app's answer; the flow, utm and source
 * fields are uploaded afterwards. It ends with two concurrency checks on EventTracker. First,
 * clicks added on another thread while flushEvents runs must all be written. Second, removeEvent
 * on answered clicks while other clicks are added must leave every other click in place.
 */
package com.jalnoren.aiolos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalnoren.app.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AnalyticsService;

public class TrackTest extends AiolosTestBase {

    /**
     * Scans from the end, so the newest matching broadcast wins; returns null if there is none.
     */
    private static Intent lastBroadcast(String action) {
        List<Intent> intents = shadowOf(App.get()).getBroadcastIntents();
        Collections.reverse(intents);
        for (Intent intent : intents) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void clicksOnOtherAppsAndTheBroadcastsBetweenApps() throws Exception {
        ActivityController<Activity> activity = startActivity();
        // The first upload is refused, so the icon3 click stays pending and is uploaded later with
        // the icon4 click.
        AnalyticsService.uploadStatus = "0";
        AiolosCore.getInstance().startTrack("box", "icon3", "com.other.game");
        activity.pause().stop();
        await(() -> dataUploads().size() == 1);
        AnalyticsService.uploadStatus = "1";
        activity.restart().resume();
        Map<String, String> aims = new HashMap<>();
        aims.put("com.second.game", "ac1");
        aims.put("tcs", "cs9");
        // In the map form, a package key gives a flow target with its aic value ("ac1"). The "tcs"
        // key instead becomes the flow's tcs field, as the assertions on the second flow show.
        AiolosCore.getInstance().startTrack("box", "icon4", aims);

        // the clicked app starts for the first time and asks who sent it
        App.get().sendOrderedBroadcast(new Intent("com.jalnoren.aiolos.action.sourceapp")
                .putExtra("EXTRA_TARGET_APP_PACKAGENAME", "com.other.game")
                .putExtra("EXTRA_TARGET_APP_VERSION", "2.0")
                .putExtra("EXTRA_TARGET_APP_ACTIVITY_TIME", "" + (Clock.currentTimeSeconds() + 5)), null);
        // Robolectric delivers broadcasts on the main looper, so idling it runs the receiver. Here
        // that receiver handles a request naming com.other.game, the icon3 click's target, with an
        // activation time 5 seconds ahead, and sends its reply.
        ShadowLooper.idleMainLooper();
        // The reply returns the target's package and version and adds the click's track id, sub
        // position and this app's package.
        Intent answer = lastBroadcast("com.jalnoren.aiolos.action.targetapp");
        assertEquals("com.other.game", answer.getStringExtra("EXTRA_TARGET_APP_PACKAGENAME"));
        assertEquals("2.0", answer.getStringExtra("EXTRA_TARGET_APP_VERSION"));
        assertEquals("box", answer.getStringExtra("EXTRA_SOURCE_APP_TRACK_ID"));
        assertEquals("icon3", answer.getStringExtra("EXTRA_SOURCE_APP_TRACK_SUB_POSITION"));
        assertEquals(App.get().getPackageName(), answer.getStringExtra("EXTRA_SOURCE_APP_PACKAGENAME"));

        // this app was started from another one, which answers
        App.get().sendOrderedBroadcast(new Intent("com.jalnoren.aiolos.action.targetapp")
                .putExtra("EXTRA_TARGET_APP_PACKAGENAME", App.get().getPackageName())
                .putExtra("EXTRA_TARGET_APP_VERSION", "1.0")
                .putExtra("EXTRA_SOURCE_APP_TRACK_ID", "banner")
                .putExtra("EXTRA_SOURCE_APP_TRACK_SUB_POSITION", "p2")
                .putExtra("EXTRA_SOURCE_APP_PACKAGENAME", "com.source.app"), null);
        // Delivers the answer. Its track id, sub position and source package then appear below as
        // mid, msp and msg.
        ShadowLooper.idleMainLooper();

        activity.pause().stop();
        await(() -> dataUploads().size() == 2);
        JSONObject upload = dataUploads().get(1);
        JSONArray flow = upload.getJSONArray("flow");
        // Two flows: the icon3 click kept from the refused upload, then the map click.
        assertEquals(2, flow.length());
        assertEquals("icon3", flow.getJSONObject(0).getString("tr2"));
        assertEquals("com.other.game", flow.getJSONObject(0).getString("aim"));
        assertEquals("com.second.game", flow.getJSONObject(1).getString("aim"));
        assertEquals("ac1", flow.getJSONObject(1).getString("aic"));
        assertEquals("cs9", flow.getJSONObject(1).getString("tcs"));
        JSONArray utm = upload.getJSONArray("utm");
        // Three utm entries; the third comes from the answer and names com.source.app.
        assertEquals(3, utm.length());
        assertEquals("2", utm.getJSONObject(2).getString("utp"));
        assertEquals("com.source.app", utm.getJSONObject(2).getString("uso"));
        assertEquals("1", upload.getString("mak"));
        assertEquals("banner", upload.getString("mid"));
        assertEquals("p2", upload.getString("msp"));
        assertEquals("com.source.app", upload.getString("msg"));

        // clicks recorded while a flush writes are written by a later flush, none lost
        EventTracker tracker = EventTracker.getInstance();
        // Waits until the file holds no events, so the count below includes only the race clicks.
        await(() -> tracker.readEventsFromFile() == null);
        Thread clicks = new Thread(() -> {
            for (int i = 0; i < 5000; i++) {
                tracker.addEvent("race", "" + i, "com.race.game");
            }
        });
        clicks.start();
        // Flushing in a loop while the other thread adds makes flushes overlap with adds. The
        // final flush writes whatever arrived after the last loop flush. Exactly 5000 shows no
        // click was lost or written twice.
        while (clicks.isAlive()) {
            tracker.flushEvents();
        }
        tracker.flushEvents();
        assertEquals(5000, tracker.readEventsFromFile().length());

        // answers of target apps remove their clicks while other clicks are recorded
        for (int round = 0; round < 10; round++) {
            for (int i = 0; i < 5000; i++) {
                // The 5000 answered clicks are flushed first, then removed while 2000 other clicks
                // are being added.
                tracker.addEvent("race", "", "com.answer.game");
            }
            tracker.flushEvents();
            Thread more = new Thread(() -> {
                for (int i = 0; i < 2000; i++) {
                    tracker.addEvent("race", "", "com.more.game");
                }
            });
            more.start();
            while (more.isAlive()) {
                // Keeps removing answered clicks for as long as the adding thread runs, so the two
                // operations overlap.
                tracker.removeEvent("com.answer.game", "");
            }
            more.join();
            int kept = 0;
            // removeEvent returns non-null while a matching click remains. Counting removals of
            // com.more.game gives how many survived, and all 2000 must.
            while (tracker.removeEvent("com.more.game", "") != null) {
                kept++;
            }
            assertEquals(2000, kept);
        }
    }
}
