/*
 * Drives the ad loaders end to end. Each test registers ad JSON per point number in AdService,
 * starts Main so the app fetches it, then polls BBAdSystemPao.getADData until the point's data
 * appears. It then checks which ad was chosen and that its image file or unpacked zip exists.
 * AdService is reset both before and after each test, so points from one test never reach a Main
 * started by another. The await helper idles the Robolectric main looper between checks, so
 * background downloads can finish while the test thread waits.
 */
package com.jalnoren.plugin.babybusad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalnoren.app.App;
import com.jalnoren.app.C;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.LocalADBean;
import com.jalnoren.plugin.admanager.manager.AdManager;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.utils.SpUtil;
import com.ralbetec.jalnoren.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.AdService;
import standin.ResourceFiles;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdLoadersTest {

    /**
     * Time fields spliced into ad() so an ad counts as current, running from 0 to 4102444800; the
     * "old" ad instead ends at 1000, and the first test expects it to lose to "banner".
     */
    private static final String IN_TIME = "\"startTime\":\"0\",\"endTime\":\"4102444800\",\"updateTime\":\"1\"";

    /** Later tests start Main too: they get no ads. */
    @After
    public void clearAds() {
        AdService.reset();
    }

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        AdService.reset();
        for (String name : new String[]{"a", "b", "c", "d"}) {
            ResourceFiles.put("ads/" + name + ".png", ResourceFiles.png(0x202020 * (name.charAt(0) - 'a' + 1)));
        }
    }

    private static String ad(String ident, String image, String extra) {
        return "{\"id\":\"" + ident + "\",\"ident\":\"" + ident + "\",\"appKey\":\"com.example." + ident
                + "\",\"image\":\"" + (image.isEmpty() ? "" : "http://localhost/res/ads/" + image) + "\"," + extra + "}";
    }

    /**
     * Polls for up to 20 s of wall time; met keeps the last evaluated result, so a timeout fails
     * the assertion without checking the condition again.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(met);
    }

    private static ADMediaBean[] list(String json) {
        return new Gson().fromJson(json, ADMediaBean[].class);
    }

    @Test
    public void pointsServeAdsPassingTimeAndShowCountWithFilesAndCacheWhenOffline() {
        // Point 17 lists an expired ad before a current one, so getting "banner" shows the time
        // filter ran; point 3 allows infix one show (showNum 1) and offers self3 under "common".
        AdService.points.put("17", "{\"ad\":[" + ad("old", "a.png", "\"startTime\":\"0\",\"endTime\":\"1000\",\"updateTime\":\"1\"")
                + "," + ad("banner", "b.png", IN_TIME) + "]}");
        AdService.points.put("3", "{\"ad\":[" + ad("infix", "c.png", IN_TIME + ",\"showNum\":\"1\"") + "],"
                + "\"common\":[" + ad("self3", "a.png", IN_TIME + ",\"mediaType\":\"1\"") + "]}");
        AdService.points.put("22", "{\"common\":[" + ad("mvre", "d.png", IN_TIME + ",\"mediaType\":\"1\"") + "]}");
        Robolectric.buildActivity(Main.class).setup();
        await(() -> !BBAdSystemPao.getADData("17").isEmpty());
        await(() -> !BBAdSystemPao.getADData("22").isEmpty());

        // For these points getADData returns one serialized ADMediaBean, and its appImagePath must
        // name a real file, which proves the image was downloaded.
        ADMediaBean banner = new Gson().fromJson(BBAdSystemPao.getADData("17"), ADMediaBean.class);
        assertEquals("banner", banner.getIdent());
        assertTrue(new File(banner.getAppImagePath()).isFile());
        ADMediaBean recommend = new Gson().fromJson(BBAdSystemPao.getADData("22"), ADMediaBean.class);
        assertEquals("mvre", recommend.getIdent());
        assertTrue(new File(recommend.getAppImagePath()).isFile());
        await(() -> BBAdSystemPao.getADData("3").contains("\"infix\""));
        // Its one show used, the infix point falls back to its self-ad once the self-ad's image is downloaded.
        await(() -> BBAdSystemPao.getADData("3").contains("\"self3\""));

        // With no active network, handleLocalData must still yield the same ads from what was
        // stored earlier.
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        BBAdSystemPao.handleLocalData("0");
        assertEquals("banner", new Gson().fromJson(BBAdSystemPao.getADData("17"), ADMediaBean.class).getIdent());
        assertEquals("mvre", new Gson().fromJson(BBAdSystemPao.getADData("22"), ADMediaBean.class).getIdent());
    }

    @Test
    public void mvPasterAndProductUnpackTheirZipsAndAStaleProductFolderIsRemoved() {
        // Each zip holds one PNG, and the mv zip nests it under pre_paster/, where the test later
        // looks; points 16 and 11 pass an empty image and rely only on their zips.
        ResourceFiles.put("ads/mv.zip", ResourceFiles.zip(Map.of("pre_paster/a.png", ResourceFiles.png(0x123456))));
        ResourceFiles.put("ads/p1.zip", ResourceFiles.zip(Map.of("bg.png", ResourceFiles.png(0x654321))));
        ResourceFiles.put("ads/p2.zip", ResourceFiles.zip(Map.of("bg2.png", ResourceFiles.png(0x654321))));
        AdService.points.put("16", "{\"ad\":[" + ad("mv", "", IN_TIME + ",\"adZip\":\"http://localhost/res/ads/mv.zip\","
                + "\"mvMaterialList\":[{\"position\":\"1\",\"fileName\":\"a.png\"}]") + "]}");
        AdService.points.put("11", "{\"ad\":[" + ad("p1", "", IN_TIME + ",\"pzip\":\"http://localhost/res/ads/p1.zip\"") + "]}");
        Robolectric.buildActivity(Main.class).setup();
        await(() -> !BBAdSystemPao.getADData("16").isEmpty() && !BBAdSystemPao.getADData("11").isEmpty());

        LocalADBean mv = new Gson().fromJson(BBAdSystemPao.getADData("16"), LocalADBean.class);
        assertTrue(new File(mv.getFolderPath(), "pre_paster/a.png").isFile());
        File product = new File(new Gson().fromJson(BBAdSystemPao.getADData("11"), LocalADBean.class).getFolderPath());
        assertTrue(new File(product, "bg.png").isFile());
        // The downloaded archive beside the folder, <folder>.zip, must be gone after unpacking.
        assertFalse(new File(product.getPath() + ".zip").exists());

        // Replacing point 11 and calling requestAdList("0") forces a new fetch without restarting
        // Main; once p2 is served, p1's folder must have been deleted.
        AdService.points.put("11", "{\"ad\":[" + ad("p2", "", IN_TIME + ",\"pzip\":\"http://localhost/res/ads/p2.zip\"") + "]}");
        AdManager.getInstance().requestAdList("0");
        await(() -> BBAdSystemPao.getADData("11").contains("p2"));
        assertFalse(product.exists());
    }

    @Test
    public void cornerTopsUpWithDefaultRecommendsAndWelfareCountsShowsPerAd() {
        // Point 4 sends its ad under "specage" rather than "ad"; the welfare ad on point 18 allows
        // two shows.
        AdService.points.put("4", "{\"specage\":[" + ad("corner", "a.png", IN_TIME) + "]}");
        AdService.points.put("18", "{\"ad\":[" + ad("welfare", "b.png", IN_TIME + ",\"showNum\":\"2\"") + "]}");
        Robolectric.buildActivity(Main.class).setup();
        await(() -> BBAdSystemPao.getADData("4").contains("corner"));

        // The single server ad is topped up to four entries with entries of adType "default" whose
        // images are local assets.
        ADMediaBean[] corner = list(BBAdSystemPao.getADData("4"));
        assertEquals(4, corner.length);
        assertEquals("corner", corner[0].getIdent());
        assertEquals("default", corner[1].getAdType());
        assertEquals("res/img/xx/g/recommend/recommend1.png", corner[1].getLocalImagePath());

        SpUtil.putString("media_welcomre_onlyone", "1");
        assertEquals(1, list(BBAdSystemPao.getADData("4")).length);
        // Media switch off: only the default recommends, none when all of them are installed.
        SpUtil.putString("media_welcomre_state", "0");
        // The first default recommend is d1; once packages with all four names are installed, no
        // entries remain.
        assertEquals("d1", list(BBAdSystemPao.getADData("4"))[0].getIdent());
        for (String app : new String[]{"puzzle", "colors", "music", "numbers"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.ralbetec.jalnoren." + app;
            shadowOf(App.get().getPackageManager()).installPackage(info);
        }
        assertEquals(0, list(BBAdSystemPao.getADData("4")).length);

        // Only the image download is awaited; after it, each getADData("18") call uses one of the
        // two shows, so the third call returns an empty string.
        await(new File(C.Path.SELF_PATH + "bbad/welfarebanner/welfare/b.png")::isFile);
        assertTrue(BBAdSystemPao.getADData("18").contains("welfare"));
        assertTrue(BBAdSystemPao.getADData("18").contains("welfare"));
        assertEquals("", BBAdSystemPao.getADData("18"));
    }
}
