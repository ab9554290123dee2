/*
 * Checks what Main does with its own window and what it passes on. This covers the layout built
 * around the Cocos2dx surface for wide, narrow and full-screen settings, and the lifecycle order a
 * registered BasePlugin sees. It also covers the results of the install and uninstall screens Main
 * launches, and the key, start, stop and channel events sent to the game.
 * Cocos2dxLuaJavaBridge.calls, Cocos2dxHelper.notifications and Cocos2dxHelper.userDefaults are
 * static, so clearGame empties them before every test and each assertion reads only that test's
 * traffic.
 */
package com.ralbetec.jalnoren;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.managers.PluginManager;
import com.jalnoren.utils.ApkUtil;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void clearGame() {
        Cocos2dxLuaJavaBridge.calls.clear();
        Cocos2dxHelper.notifications.clear();
        Cocos2dxHelper.userDefaults.clear();
    }

    private static LinearLayout root(Activity main) {
        // Main places a single LinearLayout as the first child of the content frame, and every
        // layout test inspects it.
        return (LinearLayout) ((FrameLayout) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp")
    public void wideScreenFramesGameLeftAndRight() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        LinearLayout root = root(main);
        assertEquals(LinearLayout.HORIZONTAL, root.getOrientation());
        assertEquals(3, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof ImageView);
        // At 800 by 360 the game keeps 16:9, 640 wide by 360 high. The 160 left over is split so
        // the left image gets 80.
        assertEquals(80, root.getChildAt(0).getLayoutParams().width);
        View game = ((FrameLayout) root.getChildAt(1)).getChildAt(0);
        assertTrue(game instanceof Cocos2dxGLSurfaceView);
        assertEquals(640, root.getChildAt(1).getLayoutParams().width);
        assertEquals(360, root.getChildAt(1).getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals(AudioManager.STREAM_MUSIC, main.getVolumeControlStream());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(main, App.get().mainActivity);
    }

    @Test
    @Config(qualifiers = "w480dp-h360dp")
    public void narrowScreenFramesGameTopAndBottom() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        LinearLayout root = root(main);
        // At 480 by 360 the width limits the game: 480 × 9/16 = 270 high, leaving 90, of which the
        // bottom view receives 45.
        assertEquals(LinearLayout.VERTICAL, root.getOrientation());
        assertEquals(3, root.getChildCount());
        assertEquals(480, root.getChildAt(1).getLayoutParams().width);
        assertEquals(270, root.getChildAt(1).getLayoutParams().height);
        assertEquals(45, root.getChildAt(2).getLayoutParams().height);
    }

    @Test
    public void fullScreenSettingFillsTheScreen() {
        // dealInfo runs after the flag is set and before Main is built, so Main is created with
        // the full-screen setting in place.
        App.get().METADATA.putBoolean("FULL_SCREEN", true);
        App.get().dealInfo();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        LinearLayout root = root(main);
        // In full screen the root holds only the surface, stretched to the parent's width.
        assertEquals(1, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, root.getChildAt(0).getLayoutParams().width);
    }

    /** Records what PluginManager hands a plugin. */
    private static class Recorder extends BasePlugin {
        /**
         * Each overridden callback appends one entry. Result and permission entries carry their
         * request code, so "result3" proves that code 3 arrived.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onCreate() { calls.add("create"); }
        @Override public void onStart() { calls.add("start"); }
        @Override public void onResume(Activity activity) { calls.add("resume"); }
        @Override public void onPause(Activity activity) { calls.add("pause"); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public void onDestroy() { calls.add("destroy"); }
        @Override public void onFinish() { calls.add("finish"); }
        @Override public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { calls.add("result" + requestCode); }
        @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { calls.add("permissions" + requestCode); }
    }

    @Test
    public void pluginsFollowMainsLifecycle() {
        Recorder plugin = new Recorder();
        // Registered before Main is built, so the plugin sees create, start and resume from the
        // first setup.
        PluginManager.get().register("recorder", plugin);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        main.onActivityResult(3, Activity.RESULT_OK, null);
        main.onRequestPermissionsResult(5, new String[0], new int[0]);
        // finish() is called before the pause, stop and destroy steps, and the plugin must hear
        // onFinish before any of them.
        main.finish();
        controller.pause().stop().destroy();
        List<String> c = plugin.calls;
        assertEquals(List.of("create", "start", "resume"), c.subList(0, 3));
        // Both results must arrive after the first three entries, with result3 ahead of
        // permissions5, matching the order of the calls above.
        assertTrue(c.indexOf("permissions5") > c.indexOf("result3") && c.indexOf("result3") > 2);
        assertTrue(c.indexOf("finish") < c.indexOf("pause") && c.indexOf("pause") < c.indexOf("stop")
                && c.indexOf("stop") < c.indexOf("destroy"));
    }

    @Test
    public void uninstallStartedByTheGameTellsItWhetherThePackageIsGone() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The game's uninstall request becomes an ACTION_DELETE activity-for-result with a
        // package: URI.
        PlatformSystem.uninstallApk("com.ralbetec.jalnoren.other");
        ShadowActivity.IntentForResult uninstall = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:com.ralbetec.jalnoren.other", uninstall.intent.getDataString());
        // Delivering RESULT_OK while the package is not installed yields the first bridge call,
        // UNINSTALL_OK with value 1.
        shadowOf(main).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.ralbetec.jalnoren.other";
        shadowOf(main.getPackageManager()).installPackage(info);
        // A second RESULT_OK under 8402, now with the package installed, yields a call with value
        // 0. Only the package's presence differs between the two results.
        main.onActivityResult(8402, Activity.RESULT_OK, null);
        idleMainLooper();
        List<String> calls = Cocos2dxLuaJavaBridge.calls;
        assertEquals(2, calls.size());
        assertTrue(calls.get(0), calls.get(0).contains("\"UNINSTALL_OK\"") && calls.get(0).contains("\"value\":\"1\""));
        assertTrue(calls.get(1), calls.get(1).contains("\"value\":\"0\""));
    }

    @Test
    public void installScreenClosedWithoutInstallIsCountedAsCancel() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Cleared after setup, so only the cancel event remains to compare.
        MobclickAgent.events.clear();
        ApkUtil.installApkWithInfo("com.ralbetec.jalnoren.other", "103|com.ralbetec.jalnoren.other");
        // The install screen is launched for result with request code 8420. A RESULT_CANCELED
        // reply under that code logs one INSTALL_CANCEL event carrying the second argument
        // unchanged.
        assertEquals(8420, shadowOf(main).getNextStartedActivityForResult().requestCode);
        main.onActivityResult(8420, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("INSTALL_CANCEL 103|com.ralbetec.jalnoren.other"), MobclickAgent.events);
    }

    @Test
    public void engineHearsChannelStartStopAndKeys() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        // KEYCODE_ENTER is 66 but the game hears 23, the DPAD_CENTER code, while A passes through
        // as its own code 29 for both down and up.
        main.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        main.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        main.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        controller.pause().stop();
        idleMainLooper();
        // Setup stores the channel id A001 in the game's user defaults, and start then stop each
        // arrive as one notification, in that order.
        assertEquals("A001", Cocos2dxHelper.userDefaults.get("BB_CHANNEL_ID"));
        assertEquals(List.of("APP_ON_START", "APP_ON_STOP"), Cocos2dxHelper.notifications);
        assertEquals(List.of("game_global_event_handler(GLOBAL_EVENT_KEY_DOWN_23)",
                "game_global_event_handler(GLOBAL_EVENT_KEY_DOWN_29)",
                "game_global_event_handler(GLOBAL_EVENT_KEY_UP_29)"), Cocos2dxLuaJavaBridge.calls);
        assertNotEquals(null, main.mGLSurfaceView);
    }
}
