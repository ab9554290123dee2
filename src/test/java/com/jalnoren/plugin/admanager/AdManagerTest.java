/*
 * Runs the ad manager end to end against AdService and BaiduAdService on StandInServer. It covers
 * the start-up token exchange and ad-list fetch with fallback to cached data, and the third-party
 * banner added over the Activity. It also covers Baidu banner layouts and their 30-second refresh,
 * and the open-screen ad with its countdown. Each test starts the server and resets both services
 * before running, and resets them again afterwards so later tests that start Main get no ads.
 * await spins the main looper and yields to other threads until its condition holds or 20 s pass.
 * Calls records plugin callbacks under short names so tests can compare their exact order.
 */
package com.jalnoren.plugin.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnoren.app.App;
import com.jalnoren.plugin.account.bean.UserInfoBean;
import com.jalnoren.plugin.account.json.LoginManager;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IBannerCallback;
import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.plugin.admanager.manager.AdManager;
import com.jalnoren.plugin.admanager.service.AdRequester;
import com.jalnoren.plugins.interfaces.IBanner;
import com.jalnoren.plugins.pao.AdManagerPao;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.utils.PluginUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UIUtil;
import com.ralbetec.jalnoren.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.AdService;
import standin.BaiduAdService;
import standin.ResourceFiles;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** Records the callbacks an ad plugin makes. */
    static class Calls implements IBannerCallback, IShowOpenScreenCallback {
        /**
         * Thread-safe because ad plugins may call back from other threads; the two DG callbacks
         * are not recorded.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override public void onRequest(String name) { calls.add("request"); }
        @Override public void onCreate(String name) { calls.add("create"); }
        @Override public void onExposure(String name) { calls.add("exposure"); }
        @Override public void onClick(String name) { calls.add("click"); }
        @Override public void onLeaveApp(String name) { calls.add("leave"); }
        @Override public void onDismiss(String name) { calls.add("dismiss"); }
        @Override public void onError(String name, String code) { calls.add("error"); }
        @Override public void onExposureDG() { }
        @Override public void onErrorDG(String errorMsg) { }
        @Override public void onPass(String name) { calls.add("pass"); }
        @Override public void onDismissed(String name) { calls.add("dismissed"); }
    }

    /**
     * Joined into ad JSON so the ad's start and end times put it in force now.
     */
    static final String IN_TIME = "\"startTime\":\"0\",\"endTime\":\"4102444800\",\"updateTime\":\"1\"";

    /** Later tests start Main too: they get no ads. */
    @After
    public void clearAds() {
        AdService.reset();
        BaiduAdService.reset();
    }

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        AdService.reset();
        BaiduAdService.reset();
    }

    static void await(BooleanSupplier condition) {
        // The deadline is 20 s of real time. Idling runs posted tasks, and yielding lets network
        // threads move on.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void baiduAd(String unit, String id, String image, String icon) {
        // Registers a single ad for the unit with title "T <id>" and description "D <id>"; an
        // empty image_url or icon_url means the ad has no such picture.
        BaiduAdService.units.put(unit, "[{\"id\":\"" + id + "\",\"title\":\"T " + id + "\",\"desc\":\"D " + id
                + "\",\"image_url\":\"" + image + "\",\"icon_url\":\"" + icon + "\",\"download\":false}]");
    }

    @Test
    public void startUpExchangesTokenThenAdListReachesPointsAndFailureUsesLocalData() throws Exception {
        ResourceFiles.put("ads/b1.png", ResourceFiles.png(0x3366CC));
        AdService.points.put("17", "{\"ad\":[{\"id\":\"a1\",\"ident\":\"a1\",\"image\":\"http://localhost/res/ads/b1.png\"," + IN_TIME + "}]}");
        Robolectric.buildActivity(Main.class).setup();

        await(() -> !BBAdSystemPao.getADData("17").isEmpty());
        // The first list request the service saw, keyed by package, language and other fields.
        assertEquals("com.ralbetec.jalnoren.newyear|2|A001|" + UIUtil.getLanguageInt() + "|0|0", AdService.lists.get(0));
        // getADData returns the ad point's JSON, whose image must already be downloaded to a local
        // file.
        ADMediaBean ad = new Gson().fromJson(BBAdSystemPao.getADData("17"), ADMediaBean.class);
        assertEquals("ad", ad.getAdType());
        File image = new File(ad.getAppImagePath());
        assertTrue(image.isFile());

        // A token the server no longer knows is dropped and exchanged again, then the list is requested anew.
        // The start's own requests may still be in flight (an earlier test's token, kept by the singletons,
        // is refused too), so the step waits for a new token and a list accepted after the clear.
        AdService.tokens.clear();
        int lists = AdService.lists.size();
        AdManager.getInstance().requestAdList("0");
        await(() -> !AdService.tokens.isEmpty() && AdService.lists.size() > lists);

        // A failed request falls back to the cached ads, fetching their missing files again.
        image.delete();
        // When the service answers with text that is not JSON, the manager falls back to its
        // cached ads and downloads the deleted image again.
        AdService.points.put("3", "not json");
        AdManager.getInstance().requestAdList("0");
        await(image::isFile);

        // So does a successful answer with an empty body, to the ad-list and to the Google request.
        AdService.emptyList = true;
        image.delete();
        AdManager.getInstance().requestAdList("0");
        await(image::isFile);
        image.delete();
        // The Google ad-list request takes the same fallback path.
        AdRequester.getInstance().requestGoogleAdList("0");
        await(image::isFile);
    }

    /**
     * The banner layout is the parent of admanager_fl_content, so null means no banner is shown.
     */
    private static ViewGroup banner(Activity activity) {
        View content = activity.findViewById(R.id.admanager_fl_content);
        return content == null ? null : (ViewGroup) content.getParent();
    }

    @Test
    public void thirdPartyBannerShowsOverActivityWithCloseButtonAndGoesOnCloseErrorPaidOrOffline() {
        AdService.config = "{\"startup\":[],\"banner\":[{\"advertiserType\":\"3\",\"adFormat\":\"7\",\"adAppId\":\"app\",\"adUnitId\":\"unit\"}],\"switches\":{}}";
        // Empty image and icon give a text-only Baidu ad for the banner config's unit.
        baiduAd("unit", "b1", "", "");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // showBanner is retried inside await because it can only succeed once the start-up config
        // has arrived.
        await(() -> AdManagerPao.showBanner(0) && banner(main) != null);

        await(() -> BaiduAdService.impressions.contains("b1"));
        ViewGroup layout = banner(main);
        assertEquals("T b1", ((TextView) layout.findViewById(R.id.tv_title)).getText().toString());
        View close = layout.findViewById(R.id.admanager_iv_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        // The VIP close slot stays empty for an unpaid user.
        assertEquals(0, ((ViewGroup) layout.findViewById(R.id.admanager_fl_vip_close)).getChildCount());
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(banner(main));

        // An ad error removes the banner.
        BaiduAdService.units.clear();
        AdManagerPao.showBanner(0);
        assertNotNull(banner(main));
        await(() -> banner(main) == null);

        // A paid user gets no banner, and neither does an unpaid user with no active network.
        LoginManager.INSTANCE.setUserInfo(new Gson().fromJson("{\"is_pay\":\"1\"}", UserInfoBean.class));
        AdManagerPao.showBanner(0);
        assertNull(banner(main));
        LoginManager.INSTANCE.setUserInfo(new Gson().fromJson("{\"is_pay\":\"0\"}", UserInfoBean.class));
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AdManagerPao.showBanner(0);
        assertNull(banner(main));
    }

    @Test
    public void baiduBannerPicksBigImageIconOrTextReportsAndRefreshesEvery30s() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        IBanner baidu = (IBanner) PluginUtil.INSTANCE.getPlugin("PluginBaiduMobAds");
        // A wide 600x100 image shows only the big image. A square image with an icon shows the
        // icon and title, and no images shows the title alone, as the shown table lists per case.
        ResourceFiles.put("ads/wide.png", ResourceFiles.png(0xCC3333, 600, 100));
        ResourceFiles.put("ads/icon.png", ResourceFiles.png(0x33CC33));
        baiduAd("big", "w", "http://localhost/res/ads/wide.png", "");
        baiduAd("square", "s", "http://localhost/res/ads/icon.png", "http://localhost/res/ads/icon.png");
        baiduAd("text", "t", "", "");
        String[][] cases = {{"big", "w"}, {"square", "s"}, {"text", "t"}};
        boolean[][] shown = {{true, false, false}, {false, true, true}, {false, false, true}};
        for (int i = 0; i < cases.length; i++) {
            // A fresh recorder per case keeps each banner's callbacks apart.
            Calls calls = new Calls();
            View view = baidu.createBannerView(new AdConfigItemBean("3", "7", "app", cases[i][0]), calls);
            main.addContentView(view, new ViewGroup.LayoutParams(-2, -2));
            String id = cases[i][1];
            await(() -> BaiduAdService.impressions.contains(id) && calls.calls.contains("exposure"));
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals(shown[i][0], view.findViewById(com.jalnoren.plugin.baidumobads.R.id.iv_big_image).getVisibility() == View.VISIBLE);
            assertEquals(shown[i][1], view.findViewById(com.jalnoren.plugin.baidumobads.R.id.iv_icon).getVisibility() == View.VISIBLE);
            assertEquals(shown[i][2], view.findViewById(com.jalnoren.plugin.baidumobads.R.id.tv_title).getVisibility() == View.VISIBLE);
            view.findViewById(com.jalnoren.plugin.baidumobads.R.id.rl_main).performClick();
            // A click after exposure reports click then leave, and the click reaches the service.
            assertEquals(List.of("request", "exposure", "click", "leave"), calls.calls);
            await(() -> BaiduAdService.clicks.contains(id));
        }
        // Resuming the app does not double the refresh: one more request per 30 s for each banner.
        main.getWindow().getDecorView();
        com.jalnoren.managers.PluginManager.get().onResume(main);
        // Each of the three banners refreshes once per 30 s. After 30 s exactly three more
        // requests arrive, and one further second adds none, so resuming did not start a second
        // timer.
        int before = BaiduAdService.requests.size();
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        await(() -> BaiduAdService.requests.size() >= before + 3);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(before + 3, BaiduAdService.requests.size());
    }

    @Test
    public void openScreenPreloadedFromSavedConfigShownWithCountdownAndDismissed() {
        // The open-screen config saved in SpUtil has the same values as the AdConfigItemBean
        // passed to preloadOpenScreen below, and start-up preloads from it.
        SpUtil.putString("SU_AT", "3");
        SpUtil.putString("SU_AF", "1");
        SpUtil.putString("SU_AI", "app");
        SpUtil.putString("SU_UI", "splash");
        ResourceFiles.put("ads/splash.png", ResourceFiles.png(0xFFAA00));
        baiduAd("splash", "sp", "http://localhost/res/ads/splash.png", "");
        Robolectric.buildActivity(Main.class).setup();
        await(AdManagerPao::isStartupAdReady);

        Calls calls = new Calls();
        RelativeLayout container = new RelativeLayout(App.get());
        AdManagerPao.showOpenScreen(container, calls);
        // Showing consumes the preloaded ad, so none is ready until the next preload.
        assertFalse(AdManagerPao.isStartupAdReady());
        TextView timer = container.findViewById(com.jalnoren.plugin.baidumobads.R.id.tv_timer);
        ViewGroup ad = container.findViewById(com.jalnoren.plugin.baidumobads.R.id.rl_ad);
        assertEquals(1, ad.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, timer.getVisibility());
        // After one second the timer is visible and counts from 4.
        assertEquals("4跳过", timer.getText().toString());
        timer.performClick();
        // Clicking the timer skips the ad: create, then pass, then dismissed.
        assertEquals(List.of("create", "pass", "dismissed"), calls.calls);
        await(() -> BaiduAdService.impressions.contains("sp"));

        // Left alone, the countdown's end dismisses the ad.
        com.jalnoren.plugin.admanager.service.OpenScreenManager.getInstance().preloadOpenScreen(new AdConfigItemBean("3", "1", "app", "splash"));
        await(AdManagerPao::isStartupAdReady);
        Calls second = new Calls();
        AdManagerPao.showOpenScreen(new RelativeLayout(App.get()), second);
        // Seven seconds lets the countdown run out, which dismisses the ad with no pass callback.
        shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);
        assertEquals(List.of("create", "dismissed"), second.calls);
    }
}
