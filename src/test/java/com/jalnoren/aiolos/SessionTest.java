/*
 * Checks session boundaries. Two activities share one session, and stopping one of them uploads
 * nothing. Stopping the last uploads the session length under the first session id. Returning
 * after more than 30 seconds starts a new session and reports the previous length to a listener.
 * App.exit() then uploads the new session's start and length events and finishes the main
 * activity.
 */
package com.jalnoren.aiolos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnoren.app.App;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SessionTest extends AiolosTestBase {

    @Test
    public void aLongPauseStartsANewSessionAndExitUploadsFirst() throws Exception {
        long[] lastUse = new long[1];
        // The duration goes into an array because a lambda can only capture effectively final
        // variables.
        AiolosCore.getInstance().setLastUseDurationListener(duration -> lastUse[0] = duration);
        ActivityController<Activity> first = startActivity();
        ActivityController<Activity> second = startActivity();
        String firstSession = AiolosConfig.sessionId;
        // Over one second of use, so the length checked below reaches at least 1.
        Thread.sleep(1100);

        // going from one page to another keeps the session open
        first.pause().stop();
        // While the second activity is still visible, this wait shows that no upload happened.
        Thread.sleep(1000);
        assertEquals(0, dataUploads().size());

        // the last page hidden: the session's length is written and uploaded
        second.pause().stop();
        await(() -> dataUploads().size() == 1);
        JSONObject length = events(dataUploads().get(0), SESSION_LENGTH).get(0);
        assertEquals(firstSession, length.getString("eui"));
        assertTrue(length.getLong("eex") >= 1);

        // back after more than 30 s: a new session, told the last one's length
        Thread.sleep(31_000);
        second.restart().resume();
        assertNotEquals(firstSession, AiolosConfig.sessionId);
        assertTrue(lastUse[0] >= 1);

        // The activity is set as mainActivity so that its finishing can be awaited after exit.
        App.get().mainActivity = second.get();
        App.get().exit();
        await(() -> dataUploads().size() == 2);
        JSONObject upload = dataUploads().get(1);
        assertEquals(AiolosConfig.sessionId, events(upload, SESSION_START).get(0).getString("eui"));
        assertEquals(AiolosConfig.sessionId, events(upload, SESSION_LENGTH).get(0).getString("eui"));
        await(() -> second.get().isFinishing());
    }
}
