package com.jalnoren.aiolos;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.jalnoren.app.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.AnalyticsService;
import standin.StandInServer;

/** The app started with the analytics stand-in running; each test class is one app process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public abstract class AiolosTestBase {

    /**
     * Event ids of the session-start and session-length events.
     */
    static final String SESSION_START = "app-83453d9998a24a0f821b456ecb907b78";
    static final String SESSION_LENGTH = "app-234e475b42244c488f7b7c6c6a16dc6c";

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per test class, before the app under test makes any request.
        StandInServer.start();
    }

    /** An activity started (and resumed) as the app shows it, once the area lookup has been saved. */
    static ActivityController<Activity> startActivity() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Uploads are held back until the area is saved (see AreaGateTest), so tests start only
        // after that.
        await(() -> RemoteAreaConfig.getInstance().hasCountry());
        return controller;
    }

    /** Everything posted to the upload path, decrypted with the upload key. */
    static List<JSONObject> posted() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the UTF-8 bytes of the token, so the token must be 16, 24 or 32 bytes long
        // for AES.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CryptoUtils.decryptToken().getBytes(StandardCharsets.UTF_8), "AES"));
        List<JSONObject> posts = new ArrayList<>();
        for (Map<String, String> form : AnalyticsService.uploads) {
            // Each form's "data" field is the Base64 text of the ciphertext.
            posts.add(new JSONObject(new String(cipher.doFinal(Base64.decode(form.get("data"), Base64.DEFAULT)), StandardCharsets.UTF_8)));
        }
        return posts;
    }

    /** The data uploads (not the activation report), oldest first. */
    static List<JSONObject> dataUploads() throws Exception {
        List<JSONObject> uploads = new ArrayList<>();
        for (JSONObject post : posted()) {
            // Activation reports have no "data" field.
            if (post.has("data")) {
                uploads.add(post);
            }
        }
        return uploads;
    }

    /** The events of an upload with the given id. */
    static List<JSONObject> events(JSONObject upload, String eventId) throws Exception {
        JSONArray data = upload.getJSONArray("data");
        List<JSONObject> events = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            if (eventId.equals(data.getJSONObject(i).getString("eid"))) {
                events.add(data.getJSONObject(i));
            }
        }
        return events;
    }

    /** Waits up to 10 s for work done on the network threads. */
    static void await(Callable<Boolean> condition) throws Exception {
        // 200 polls × 50 ms = 10 s. The final check fails the test on timeout.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
