/*
 * Checks page tracking once the server switch is on. Pages and popups set through setExtra, plus a
 * Lua error, are uploaded as page records on exit. An uncaught exception on another thread closes
 * the open page, with the exception text in the cached records. Re-initialising the tracker with
 * the switch off turns it back on without raising any uncaught exception.
 */
package com.jalnoren.aiolos;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jalnoren.app.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PageTest extends AiolosTestBase {

    @Test
    public void pagesAndPopupsWhenTheServerSwitchIsOn() throws Exception {
        ActivityController<Activity> activity = startActivity();
        await(() -> AiolosConfig.pageTrackingEnabled);
        AiolosCore.getInstance().setExtra("home", "");
        AiolosCore.getInstance().setExtra("game", "");
        // "home" then "game", then popup "pause" twice under game: this gives three records.
        // Game's sls is home, and the popup's vcc counts the two shows.
        AiolosCore.getInstance().setExtra("game", "pause");
        AiolosCore.getInstance().setExtra("game", "pause");
        // The error text lands both on the open page (scm) and on the open popup (vcm).
        AiolosCore.getInstance().reportLuaError("boom");

        // Exiting the app triggers the upload of the page records.
        App.get().exit();
        await(() -> dataUploads().size() == 1);
        JSONArray page = dataUploads().get(0).getJSONArray("page");
        assertEquals(3, page.length());
        JSONObject home = page.getJSONObject(0);
        JSONObject game = page.getJSONObject(1);
        JSONObject popup = page.getJSONObject(2);
        assertEquals("home", home.getString("sna"));
        assertEquals(AiolosConfig.sessionId, home.getString("sid"));
        assertEquals("game", game.getString("sna"));
        assertEquals("home", game.getString("sls"));
        assertEquals("boom", game.getString("scm"));
        assertEquals("pause", popup.getString("vna"));
        assertEquals(2, popup.getInt("vcc"));
        assertEquals("boom", popup.getString("vcm"));

        // an ordinary crash, with no nested cause, closes the open page with its reason
        await(() -> PageTracker.getInstance().loadCachedRecords().length() == 0);
        AiolosCore.getInstance().setExtra("crashed", "");
        // The exception is not caught on its thread, so it reaches the process's default
        // uncaught-exception handler.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("bang");
        });
        crash.start();
        crash.join();
        JSONArray cached = PageTracker.getInstance().loadCachedRecords();
        // scm holds Throwable.toString(): class name, colon, message.
        assertEquals("java.lang.IllegalStateException: bang", cached.getJSONObject(cached.length() - 1).getString("scm"));

        // started with an activity, the switch turns on crash capture without a crash of its own
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        // Replaces the default handler with a collector, so any exception raised while the tracker
        // initialises is recorded instead of ending the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        AiolosConfig.pageTrackingEnabled = false;
        PageTracker.getInstance().init(activity.get(), "key", "channel");
        await(() -> AiolosConfig.pageTrackingEnabled);
        // Gives background work started by the switch time to run before checking that nothing was
        // caught.
        Thread.sleep(500);
        assertEquals("[]", uncaught.toString());
    }
}
