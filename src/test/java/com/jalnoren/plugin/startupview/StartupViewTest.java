package com.jalnoren.plugin.startupview;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnoren.app.App;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.bean.JsonInfoBean;
import com.jalnoren.plugin.admanager.service.OpenScreenManager;
import com.jalnoren.plugin.startupview.view.StartupView;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.utils.SpUtil;
import com.ralbetec.jalnoren.Main;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.AdService;
import standin.BaiduAdService;
import standin.ResourceFiles;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class StartupViewTest {

    @Before
    public void clearGame() {
        // The bridge's call record is static, so counts from one test would leak into the next
        // without this clear.
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    /**
     * Returns the direct decor child that is a StartupView, or null once the view has been
     * removed; deeper descendants are not searched.
     */
    private static StartupView startupView(Main main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof StartupView) return (StartupView) decor.getChildAt(i);
        }
        return null;
    }

    /**
     * Counts bridge calls carrying the END_SPLASH event, so tests can check the splash ends
     * exactly once.
     */
    private static long endSplashes() {
        return Cocos2dxLuaJavaBridge.calls.stream().filter(c -> c.contains("\"END_SPLASH\"")).count();
    }

    private static void idleFor(long millis) {
        idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns whether Main consumed a back key-down event.
     */
    private static boolean back(Main main) {
        return main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void withoutAdLogoAndCopyrightShowUntilTheCountdownEndsTheSplashOnce() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        StartupView view = startupView(main);
        ImageView logo = view.findViewById(R.id.iv_logo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertNotNull(logo.getDrawable());
        TextView copyright = view.findViewById(R.id.tv_copyright);
        assertTrue(copyright.getText().toString().contains("© " + Calendar.getInstance().get(Calendar.YEAR)));
        // While the splash shows, back is consumed and not passed to the game, which the later
        // check for no KEY_DOWN_4 confirms.
        assertTrue(back(main));

        // The countdown ends between 2.5 and 3.5 seconds: no END_SPLASH at 2500 ms, exactly one by
        // 3500 ms, and the view is gone.
        idleFor(2500);
        assertEquals(0, endSplashes());
        idleFor(1000);
        assertEquals(1, endSplashes());
        assertNull(startupView(main));
        // Five more seconds bring no second END_SPLASH, so the countdown fires only once.
        idleFor(5000);
        assertEquals(1, endSplashes());
        assertTrue(Cocos2dxLuaJavaBridge.calls.stream().noneMatch(c -> c.contains("KEY_DOWN_4")));

        // With the splash gone, back now reaches the game as KEY_DOWN_4.
        back(main);
        idleMainLooper();
        assertTrue(Cocos2dxLuaJavaBridge.calls.stream().anyMatch(c -> c.contains("KEY_DOWN_4")));
    }

    /** The ad view removed (as on an ad's error) while the countdown runs: the new countdown alone ends the splash. */
    @Test
    public void removingTheAdViewStartsTheCountdownAgainAndEndsTheSplashOnce() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The view is removed one second in; nothing has ended by 3.5 s in total, so the first
        // count was cancelled, and the new count ends the splash by 4.5 s, once.
        idleFor(1000);
        startupView(main).removeAdView();
        idleFor(2500);
        assertEquals(0, endSplashes());
        idleFor(1000);
        assertEquals(1, endSplashes());
        idleFor(5000);
        assertEquals(1, endSplashes());
    }

    @Test
    public void pauseHoldsTheCountdownAndResumeGoesOn() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup().windowFocusChanged(true);
        idleFor(1500);
        controller.pause();
        // Ten paused seconds pass without END_SPLASH and the view stays attached, so pause holds
        // the count instead of ending it.
        idleFor(10000);
        assertEquals(0, endSplashes());
        assertNotNull(startupView(controller.get()));
        // Main resumes the plugins three times over (activity, engine, surface): the count goes on
        // (about a second left; started again it would take three).
        controller.resume();
        // 1500 ms before the pause plus 1500 ms after the resume is enough for exactly one
        // END_SPLASH.
        idleFor(1500);
        assertEquals(1, endSplashes());
        assertNull(startupView(controller.get()));
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp")
    public void landscapeAdFrameTakesTheFullHeightBesideTheCopyrightStrip() {
        StartupView view = startupView(Robolectric.buildActivity(Main.class).setup().get());
        RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) view.findViewById(R.id.iv_ad_frame).getLayoutParams();
        // Robolectric's default density is mdpi, so dp equal px on this 800x360 screen: the frame
        // is the full 360 high and 169 wide, with no top margin.
        assertEquals(360, frame.height);
        assertEquals(169, frame.width);
        assertEquals(0, frame.topMargin);
        assertEquals(800, frame.leftMargin + frame.width + view.findViewById(R.id.tv_copyright).getLayoutParams().width);
    }

    /**
     * Start, end and update fields appended to each ad object's JSON in these tests.
     */
    static final String IN_TIME = "\"startTime\":\"0\",\"endTime\":\"4102444800\",\"updateTime\":\"1\"";

    /**
     * Idles the main looper and yields to other threads until the condition holds or ten seconds
     * of wall time pass, then asserts it, because downloads and server replies run off the main
     * thread.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idleMainLooper();
            Thread.yield();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Point 1 handed to the ad system as AdRequester hands on the ad list; its image downloaded. */
    private static void point1(String ad) {
        // The ad is wrapped in a type 1 list and parsed with Gson into JsonInfoBean before being
        // handed to the ad system.
        BBAdSystemPao.onHandleData(List.of(new Gson().fromJson("{\"type\":\"1\",\"ad\":[" + ad + "]}", JsonInfoBean.class)), "0");
        // Point 1 only has data after its image has been fetched.
        await(() -> !BBAdSystemPao.getADData("1").isEmpty());
    }

    @Test
    public void ownAdShowsWithTheAdTipAndAClickOpensTheInstalledApp() throws Exception {
        StandInServer.start();
        ResourceFiles.put("ads/startup.png", ResourceFiles.png(0x3366CC));
        point1("{\"id\":\"s1\",\"ident\":\"s1\",\"adType\":\"ad\","
                + "\"openType\":\"1\",\"appKey\":\"com.ralbetec.jalnoren.other\",\"openUrl\":\"http://localhost/other.apk\","
                + "\"image\":\"http://localhost/res/ads/startup.png\"," + IN_TIME + "}");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.ralbetec.jalnoren.other";
        // The ad's appKey is installed with a launcher activity, so a click opens the installed
        // app rather than acting on openUrl.
        shadowOf(App.get().getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(info.packageName, info.packageName + ".Start");
        shadowOf(App.get().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(App.get().getPackageManager()).addIntentFilterForActivity(launcher, filter);

        StartupView view = startupView(Robolectric.buildActivity(Main.class).setup().get());
        ImageView bg = view.findViewById(R.id.iv_bg);
        assertEquals(View.VISIBLE, bg.getVisibility());
        assertNotNull(bg.getDrawable());
        // The ad tip is shown over the app's own ad image.
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_ad_tip).getVisibility());
        bg.performClick();
        // The app is started from the application context, so the launch is read from App's
        // shadow.
        assertEquals(info.packageName, shadowOf(App.get()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void thirdPartyAdThatNoPluginTakesFallsBackToTheLogoAndCountdown() {
        // A thirdad entry with no image, for which no ad plugin is set up.
        point1("{\"id\":\"t1\",\"ident\":\"t1\",\"adType\":\"thirdad\"," + IN_TIME + "}");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // With nothing to show, the logo fallback appears and the usual countdown ends the splash
        // within four seconds.
        assertEquals(View.VISIBLE, startupView(main).findViewById(R.id.iv_logo).getVisibility());
        idleFor(4000);
        assertEquals(1, endSplashes());
        assertNull(startupView(main));
    }

    /** A Baidu splash preloaded before this start is kept through the start's own preload and fills the container. */
    @Test
    public void thirdPartyAdShowsInTheContainerAndItsDismissEndsTheSplash() throws Exception {
        StandInServer.start();
        ResourceFiles.put("ads/splash.png", ResourceFiles.png(0xFFAA00));
        // The ad service answers the splash unit with one ad whose image is served by the local
        // server.
        BaiduAdService.units.put("splash", "[{\"id\":\"sp\",\"image_url\":\"http://localhost/res/ads/splash.png\",\"download\":false}]");
        // SU_AT holds advertiser type 3, the same type used in the preload config below.
        SpUtil.putString("SU_AT", "3");
        point1("{\"id\":\"t2\",\"ident\":\"t2\",\"adType\":\"thirdad\"," + IN_TIME + "}");
        // Preloaded before Main starts; the test waits until the manager reports type 3 ready.
        OpenScreenManager.getInstance().preloadOpenScreen(new AdConfigItemBean("3", "1", "app", "splash"));
        await(() -> OpenScreenManager.getInstance().isOpenScreenReady("3"));

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The plugin's rl_ad container is placed inside the startup view.
        assertNotNull(startupView(main).findViewById(com.jalnoren.plugin.baidumobads.R.id.rl_ad));
        // This splash runs longer than the logo countdown: no END_SPLASH at 3.5 s, exactly one by
        // 7 s, and then the view is removed.
        idleFor(3500);
        assertEquals(0, endSplashes());
        idleFor(3500);
        assertEquals(1, endSplashes());
        assertNull(startupView(main));
    }

    /**
     * A start's own request, still running when the startup view shows, fills the container when it
     * answers; a second start in the same process ends the same way.
     */
    @Test
    public void thirdPartyAdRequestedAtTheStartFillsTheContainerWhenItAnswers() throws Exception {
        StandInServer.start();
        // This unit answers with an empty image URL, and nothing is preloaded, so only the start's
        // own request can fill the container.
        BaiduAdService.units.put("splash2", "[{\"id\":\"sp2\",\"image_url\":\"\",\"download\":false}]");
        SpUtil.putString("SU_AT", "3");
        SpUtil.putString("SU_UI", "splash2");
        // The config served by the ad service names unit splash2 for type 3 startup ads, matching
        // SU_AT and SU_UI.
        AdService.config = "{\"startup\":[{\"advertiserType\":\"3\",\"adFormat\":\"1\",\"adAppId\":\"app\",\"adUnitId\":\"splash2\"}],\"banner\":[],\"switches\":{}}";
        point1("{\"id\":\"t3\",\"ident\":\"t3\",\"adType\":\"thirdad\"," + IN_TIME + "}");

        // Both starts run in one process and END_SPLASH calls accumulate, so after start n the
        // count is n-1 at 3.5 s and n at 7 s.
        for (int start = 1; start <= 2; start++) {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            ViewGroup ad = startupView(main).findViewById(com.jalnoren.plugin.baidumobads.R.id.rl_ad);
            // The container gets its single child when the request answers.
            await(() -> ad.getChildCount() == 1);
            idleFor(3500);
            assertEquals(start - 1, endSplashes());
            idleFor(3500);
            assertEquals(start, endSplashes());
            assertNull(startupView(main));
        }
    }
}
