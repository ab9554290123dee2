/*
 * Checks the update plugin. A release published through UpdateService is fetched when Main starts,
 * kept with its image and opened in the market. No newer release, a failed request or no network
 * each clear what was stored. Before each test, reflection resets UpdateManager's static cached
 * data and folder, so nothing from an earlier test is reused.
 */
package com.jalnoren.plugin.babybusupdate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.jalnoren.TestMarket;
import com.jalnoren.app.App;
import com.jalnoren.app.C;
import com.jalnoren.plugin.babybusupdate.api.ApiHolder;
import com.jalnoren.plugin.babybusupdate.check.UpdateManager;
import com.jalnoren.utils.SpUtil;
import com.ralbetec.jalnoren.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.UpdateService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * SpUtil key of the stored update JSON; the clearing test seeds it with isUpdate true.
     */
    private static final String DATA = "PLUGINBABYBUSUPDATE_UPDATEDATA";
    private final String app = "com.ralbetec.jalnoren.newyear";

    /** A new process: nothing cached from an earlier check, the folder under this run's path. */
    @Before
    public void newProcess() throws Exception {
        StandInServer.start();
        Field cached = UpdateManager.class.getDeclaredField("cachedUpdateData");
        cached.setAccessible(true);
        cached.set(null, null);
        Field dir = UpdateManager.class.getDeclaredField("updateDir");
        dir.setAccessible(true);
        dir.set(null, C.Path.SELF_PATH + "/babybusupdate/");
    }

    /**
     * Up to 200 checks 50 ms apart (about 10 s), idling the main looper after each sleep so posted
     * results are delivered; the final assertion evaluates the condition once more.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void newerVersionIsKeptWithItsImage() throws Exception {
        UpdateService.release(app, 2, "A001", true, 0x4CAF50);
        Robolectric.buildActivity(Main.class).setup();
        // A non-empty FILESAGETIME marks the end of the check, and only then are hasUpdate and the
        // image read.
        await(() -> !SpUtil.getString("PLUGINBABYBUSUPDATE_FILESAGETIME", "").isEmpty());
        assertTrue(UpdateManager.INSTANCE.hasUpdate());
        assertTrue(UpdateManager.INSTANCE.isForceUpdate());
        Bitmap image = UpdateManager.INSTANCE.getUpdateImage();
        assertEquals(64, image.getWidth());
        // The image for release 2 is saved as babybusupdate/2/2.png.
        assertTrue(new File(C.Path.SELF_PATH + "/babybusupdate/2/2.png").isFile());

        // TestMarket.install lets the market intent resolve, so the activity started by openMarket
        // can be read back.
        TestMarket.install();
        UpdateManager.INSTANCE.openMarket();
        assertEquals("market://details?id=" + app, shadowOf(App.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void stringAndGsonApisAreEachBuiltByTheirOwnManager() {
        assertNotSame(ApiHolder.INSTANCE.getStringApi(), ApiHolder.INSTANCE.getApi());
    }

    @Test
    public void noUpdateFailureOrNoNetworkClearsStoredUpdate() throws Exception {
        String dir = C.Path.SELF_PATH + "/babybusupdate/";
        UpdateService.release(app, 1, null, false, 0);
        // Three ways a check ends without an update: as released, with API_HOST on port 1 so the
        // request fails, and with no active network. None is undone, so each later case also keeps
        // the earlier changes.
        Runnable[] cases = {
                () -> { },
                () -> App.get().METADATA.putString("API_HOST", "http://localhost:1/"),
                () -> shadowOf((ConnectivityManager) App.get().getSystemService(App.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null)};
        for (Runnable setUp : cases) {
            // Every round reseeds a claimed update and an existing folder, so each round's
            // clearing is seen separately.
            SpUtil.putString(DATA, "{\"isUpdate\":true}");
            new File(dir).mkdirs();
            setUp.run();
            Robolectric.buildActivity(Main.class).setup();
            // With the default "x", the wait ends only when the key holds an empty string, not
            // when it is missing.
            await(() -> SpUtil.getString(DATA, "x").isEmpty());
            assertFalse(new File(dir).exists());
            assertFalse(UpdateManager.INSTANCE.hasUpdate());
        }
    }
}
