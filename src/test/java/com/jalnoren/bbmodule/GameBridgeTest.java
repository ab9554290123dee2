/*
 * Runs the game bridge's "system" routes, the WeChat mini-program reply handler and the resource
 * downloader under Robolectric. Each check looks at what the code sends back through
 * Cocos2dxLuaJavaBridge, which Activities it starts and what it leaves in SpUtil. The route helper
 * builds the JSON request Lua would send and idles the main looper so posted work runs. It then
 * parses the first route_callback call out of the recorded bridge calls. The bridge's call list
 * and FileProvider's root cache are static, so clear empties both before each test. Downloads run
 * on other threads, so that test polls shared preferences with real sleeps.
 */
package com.jalnoren.bbmodule;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.jalnoren.TestMarket;
import com.jalnoren.app.App;
import com.jalnoren.app.C;
import com.jalnoren.bbmodule.system.route.RouteManager;
import com.jalnoren.plugin.download.resource.ResourceDownloader;
import com.jalnoren.plugins.pay.PayStatusHolder;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UrlUtil;
import com.jalnoren.utils.downloadutils.DownloadInfo;
import com.jalnoren.utils.downloadutils.DownloadManager;
import com.ralbetec.jalnoren.Main;
import com.ralbetec.jalnoren.SplashAct;
import com.ralbetec.jalnoren.newyear.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ResourceFiles;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    /** FileProvider keeps the roots of the first test that used it (each test has its own folders). */
    @Before
    public void clear() throws Exception {
        // Without this, a test could read a route_callback left in the static list by an earlier
        // test.
        Cocos2dxLuaJavaBridge.calls.clear();
        // FileProvider caches a path strategy per authority in the private static map "sCache", so
        // reflection is needed to reach it. A stale entry would resolve content URIs such as the
        // one playBoxMovie builds against the previous test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The game's route request as Lua sends it; the reply it gets back, or null. */
    private static JSONObject route(String action, String params) throws Exception {
        // Cleared again per request, so findFirst below can only match this request's reply and
        // not one from an earlier route call in the same test.
        Cocos2dxLuaJavaBridge.calls.clear();
        // The id is fixed at "7" and checked on the reply. The params text goes in unescaped, so
        // callers pass raw JSON, with "{}" meaning no parameters.
        RouteManager.request("{\"id\":\"7\",\"module\":\"system\",\"action\":\"" + action + "\",\"params\":" + params + "}");
        // The reply is posted to the main looper; without idling, the call list would still be
        // empty and route would return null.
        idleMainLooper();
        // Other bridge calls are ignored; only the first one whose text starts with
        // "route_callback(" counts as the reply.
        String call = Cocos2dxLuaJavaBridge.calls.stream().filter(c -> c.startsWith("route_callback(")).findFirst().orElse(null);
        // A null result means no callback was sent at all, which the unknown-action check at the
        // end of systemRoutesReplyAndAct relies on.
        if (call == null) {
            return null;
        }
        // Drops the "route_callback(" prefix and the final ")" to leave the JSON argument, e.g.
        // route_callback({"id":"7"}) becomes {"id":"7"}.
        JSONObject reply = new JSONObject(call.substring("route_callback(".length(), call.length() - 1));
        // The echoed id and action show the reply answers this request.
        assertEquals("7", reply.getString("id"));
        assertEquals(action, reply.getString("action"));
        return reply;
    }

    /**
     * Each call takes one recorded start off the application's queue, so successive calls read the
     * Activities in the order the routes started them.
     */
    private static Intent started() {
        return shadowOf(App.get()).getNextStartedActivity();
    }

    @Test
    public void systemRoutesReplyAndAct() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is installed on the shadow, and getNetworkType then answers
        // value 1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, route("getNetworkType", "{}").getInt("value"));

        File png = new File(C.Path.SELF_PATH, "pic.png");
        byte[] bytes = ResourceFiles.png(0xFF0000);
        Files.write(png.toPath(), bytes);
        File cut = new File(C.Path.SELF_PATH, "cut.png");
        // cut.png keeps the PNG header but loses its last 4 bytes, so isCompletePng must look at
        // the end of the file and answer false for it.
        Files.write(cut.toPath(), Arrays.copyOf(bytes, bytes.length - 4));
        assertTrue(route("isCompletePng", "{\"filePath\":\"" + png + "\"}").getBoolean("value"));
        assertFalse(route("isCompletePng", "{\"filePath\":\"" + cut + "\"}").getBoolean("value"));

        // Code 0 marks success here, against code 1 with msg "failure" in the loop below.
        assertEquals(0, route("saveImageToAlbum", "{\"filePath\":\"" + png + "\"}").getInt("code"));
        // The copy lands in the public Pictures folder under the same name and must match the
        // source byte for byte.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pic.png");
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(saved.toPath())));
        // Saving also broadcasts a media-scanner request so the gallery picks up the picture.
        assertTrue(shadowOf(App.get()).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));

        // The answer follows the runtime permission: false until the shadow grants
        // WRITE_EXTERNAL_STORAGE.
        assertFalse(route("isCurrentHaveSDCardPermission", "{}").getBoolean("value"));
        shadowOf(App.get()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(route("isCurrentHaveSDCardPermission", "{}").getBoolean("value"));

        // The routes below reply nothing the test reads; their effect is the Activity each one
        // starts, read in order through started().
        route("joinQQGroup", "{}");
        assertEquals("mqqopensdkapi", started().getData().getScheme());
        route("openAlbum", "{}");
        assertEquals("image/*", started().getType());
        route("openBrowser", "{\"url\":\"http://localhost/a\"}");
        assertEquals("http://localhost/a", started().getDataString());
        route("playBoxMovie", "{\"filePath\":\"" + C.Path.PUBLIC_PATH + "box/a.mp4\"}");
        Intent movie = started();
        assertEquals("video/*", movie.getType());
        assertEquals("content", movie.getData().getScheme());

        TestMarket.install();
        route("giveMePraise", "{\"appKey\":\"com.ralbetec.jalnoren.other\"}");
        // giveMePraise turns appKey into a market details URI with id set to that key.
        assertEquals("market://details?id=com.ralbetec.jalnoren.other", started().getDataString());

        route("showToast", "{\"toastStr\":\"hi\",\"isLongToast\":true}");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // isLongToast true maps to Toast.LENGTH_LONG.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals(0, route("addGameLog", "{\"msg\":\"m\",\"type\":2}").getInt("code"));

        // Sharing with platform 1 replies code 0 and leaves a popup window showing.
        assertEquals(0, route("shareOne", "{\"platform\":1,\"title\":\"t\",\"text\":\"x\",\"imagePath\":\"" + png + "\",\"url\":\"http://localhost/s\"}").getInt("code"));
        assertTrue(shadowOf(App.get()).getLatestPopupWindow().isShowing());

        // Each listed action called without its required params must answer code 1 and msg
        // "failure"; the action name is the assert message so a failure names the route.
        for (String action : new String[]{"isCompletePng", "saveImageToAlbum", "addGameLog", "giveMePraise",
                "shareOne", "playBoxMovie", "showToast", "openBrowser"}) {
            JSONObject reply = route(action, "{}");
            assertEquals(action, 1, reply.getInt("code"));
            assertEquals(action, "failure", reply.getString("msg"));
        }
        // An unknown action gets no route_callback at all, rather than a failure reply.
        assertNull(route("noSuchAction", "{}"));
    }

    /** WeChat's answer to a mini-program launch, sent the way WeChat sends it. */
    private static WXEntryActivity wechatReply(String extMsg) {
        // The response is packed into a Bundle and sent through MMessageActV2 to WXEntryActivity
        // in this package, the same path WeChat's app uses; the intent that send started is then
        // turned into the Activity.
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = extMsg;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = App.get().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        MMessageActV2.send(App.get(), args);
        Intent intent = started().putExtra("wx_token_key", args.token);
        // Setting the Activity up runs its response handling before returning, so callers can
        // check PayStatusHolder right away.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void miniProgramPayResultIsKeptAndAppComesBack() {
        // Reset first, so the assertion below proves this reply set the flag.
        PayStatusHolder.payResultReceived = false;
        // extMsg status "1" sets paySuccess, and info is copied into payInfo.
        WXEntryActivity entry = wechatReply("{\"status\":\"1\",\"info\":\"paid\"}");
        assertTrue(PayStatusHolder.payResultReceived);
        assertTrue(PayStatusHolder.paySuccess);
        assertEquals("paid", PayStatusHolder.payInfo);
        assertTrue(entry.isFinishing());
        // After handling the reply the entry Activity finishes and starts SplashAct, which brings
        // the app back to the front.
        assertEquals(SplashAct.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

        // A null extMsg leaves paySuccess false, and the Activity still finishes.
        WXEntryActivity empty = wechatReply(null);
        assertFalse(PayStatusHolder.paySuccess);
        assertTrue(empty.isFinishing());
    }

    /**
     * Polls the SpUtil key up to 200 times, 50 ms apart (about 10 s), until it holds one of the
     * end values; on timeout it returns the current value so the caller's assertEquals shows what
     * was there.
     */
    private static String await(String key, String... ends) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            String value = SpUtil.getString(key, "");
            if (Arrays.asList(ends).contains(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        return SpUtil.getString(key, "");
    }

    @Test
    public void resourceDownloadReportsProgressAndUnzips() throws Exception {
        StandInServer.start();
        // Files put into ResourceFiles are served by StandInServer under the resource URL.
        ResourceFiles.put("game/level.zip", ResourceFiles.zip(Map.of("level/map.txt", "map")));
        ResourceFiles.put("game/empty.zip", new byte[0]);
        String dir = C.Path.SELF_PATH + "level";

        // A file the server lacks ends with progress "-1".
        ResourceDownloader.download(UrlUtil.getUrl4ResourceUrl() + "game/missing.zip", dir, ".zip");
        assertEquals("-1", await("progress", "-1", "100"));
        // Progress is reset between downloads so await cannot match the previous download's end
        // value.
        SpUtil.putString("progress", "");
        ResourceDownloader.download(UrlUtil.getUrl4ResourceUrl() + "game/empty.zip", dir, ".zip");
        // A zero-byte body still counts as a finished download and reaches "100".
        assertEquals("100", await("progress", "-1", "100"));
        SpUtil.putString("progress", "");
        // Removed so the existence check below only sees a resource.zip written by the big
        // download.
        new File(dir, "resource.zip").delete();
        // The game polls "progress" and unzips at "100": by then resource.zip must be in place.
        ResourceFiles.put("game/big.zip", new byte[3 << 20]);
        ResourceDownloader.download(UrlUtil.getUrl4ResourceUrl() + "game/big.zip", dir, ".zip");
        // The task's private listener is wrapped. The original runs first, and whenever progress
        // then reads "100" the wrapper records whether resource.zip exists.
        Field listener = DownloadInfo.class.getDeclaredField("listener");
        listener.setAccessible(true);
        DownloadManager.DownloadListener downloader = (DownloadManager.DownloadListener) listener.get(ResourceDownloader.currentTask);
        List<Boolean> zipAt100 = new CopyOnWriteArrayList<>();
        listener.set(ResourceDownloader.currentTask, (DownloadManager.DownloadListener) info -> {
            downloader.doDownload(info);
            if ("100".equals(SpUtil.getString("progress", ""))) {
                zipAt100.add(new File(dir, "resource.zip").exists());
            }
        });
        // Waits up to about 10 s for a true record.
        for (int i = 0; i < 200 && !zipAt100.contains(true); i++) {
            Thread.sleep(50);
        }
        // Exactly one record, and true: progress reached "100" once, and the zip was already in
        // place at that moment.
        assertEquals(Arrays.asList(true), zipAt100);
        SpUtil.putString("progress", "");
        ResourceDownloader.download(UrlUtil.getUrl4ResourceUrl() + "game/level.zip", dir, ".zip");
        assertEquals("100", await("progress", "-1", "100"));

        // On success unzipResource extracts into dir/resource, sets unzip_Status to "1" and
        // deletes resource.zip.
        ResourceDownloader.unzipResource(dir);
        assertEquals("1", SpUtil.getString("unzip_Status", ""));
        assertEquals("map", new String(Files.readAllBytes(new File(dir, "resource/level/map.txt").toPath())));
        assertFalse(new File(dir, "resource.zip").exists());
        // cut off inside the entry's data
        Files.write(new File(dir, "resource.zip").toPath(), Arrays.copyOf(ResourceFiles.zip(Map.of("level/map.txt", "map")), 45));
        ResourceDownloader.unzipResource(dir);
        assertEquals("-1", SpUtil.getString("unzip_Status", ""));
    }
}
