/*
 * Tests the box plugin on a landscape 800×400 dp screen. It covers the enjoy list of installed
 * family apps, the icon library unpacked from a zip and refreshed per icon, when the box may show,
 * and the rows that BoxLayout builds. Tests install packages with launcher entries, seed
 * BoxDataStore, start Main, then poll with waitFor while the main looper is idled. setUp wipes
 * PUBLIC_PATH and resets fields on the BoxManager and DefaultSelfAdManager singletons, which
 * outlive each test; @After marks the catalogue's two new apps as not new again.
 */
package com.jalnoren.plugin.box;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnoren.app.App;
import com.jalnoren.app.C;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.managers.DefaultSelfAdManager;
import com.jalnoren.plugin.box.bean.AppBean;
import com.jalnoren.plugin.box.bean.NewAppBean;
import com.jalnoren.plugin.box.data.local.BoxDataStore;
import com.jalnoren.plugin.box.manager.BoxManager;
import com.jalnoren.plugin.box.view.BoxLayout;
import com.jalnoren.plugin.shutdown.ShutdownPlugin;
import com.jalnoren.utils.BBFileUtil;
import com.jalnoren.utils.BitmapUtil;
import com.jalnoren.utils.PluginUtil;
import com.ralbetec.jalnoren.Main;
import com.ralbetec.jalnoren.newyear.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AppCatalogueService;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class BoxTest {

    /**
     * The app's own package, which the enjoy list puts first.
     */
    private static final String SELF = "com.ralbetec.jalnoren.newyear";
    private Application app;

    /**
     * Zero-padded to three digits, e.g. family(5) is com.ralbetec.jalnoren.app005.
     */
    private static String family(int i) {
        return String.format("com.ralbetec.jalnoren.app%03d", i);
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // Mounted external storage plus the write permission are needed for files under the public
        // path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Drops icons and stored lists left by an earlier test.
        BBFileUtil.removeDirectory(C.Path.PUBLIC_PATH);
        // -1 is the state the mobile-online case expects; the offline welcome case sets 0.
        BoxManager.getInstance().displayState = -1;
        DefaultSelfAdManager.get().mWelReList = new ArrayList<>();
        net(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void noNewApps() {
        // false undoes the true used by boxScreenShowsRowsAndATapLaunchesTheApp, where these two
        // apps fill the first row.
        AppCatalogueService.put(family(10), "App 10", 0x3050A0, false);
        AppCatalogueService.put(family(11), "App 11", 0x3060B0, false);
    }

    /** type -1: offline */
    private void net(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A non-negative type becomes a connected network of that type with an LTE subtype, which
        // the box shows as 4G on a mobile network.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Registers the package with its label and a launcher activity pkg.Start for a MAIN/LAUNCHER
     * intent limited to pkg, so starting the app by package resolves and a tap on its icon can
     * launch it.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Start";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    /** What other family apps left in the shared enjoy list. */
    private static void storeEnjoy(String... packs) {
        // Every entry gets time "1"; the list is saved as JSON under RUN_APP_ENJOY, the key
        // enjoyList() reads back.
        List<AppBean> list = new ArrayList<>();
        for (String pack : packs) {
            AppBean bean = new AppBean();
            bean.setAppKey(pack);
            bean.setTime("1");
            list.add(bean);
        }
        BoxDataStore.getInstance().putString("RUN_APP_ENJOY", new Gson().toJson(list));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 checks 50 ms apart (about 15 s); the looper is idled before each check, so
        // work that is already done passes without a sleep.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    private static int iconColor(String pkg) {
        // Reads pixel (1, 1) of the saved icon and masks off alpha, leaving 0xRRGGBB.
        return BitmapFactory.decodeFile(C.Path.ICON_PATH + "/" + pkg + ".png").getPixel(1, 1) & 0xFFFFFF;
    }

    private static void waitForIconZip() throws InterruptedException {
        waitFor(() -> {
            String[] files = new File(C.Path.ICON_PATH).list();
            // Done when at least 100 icon files exist and logo.zip is gone, so the archive was
            // both unpacked and removed.
            return files != null && files.length >= 100 && !new File(C.Path.ICON_PATH, "logo.zip").exists();
        });
    }

    private static Main startMain() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    private static BoxPlugin plugin() {
        return (BoxPlugin) PluginUtil.INSTANCE.getPlugin("box");
    }

    private static List<String> enjoyList() {
        List<String> packs = new ArrayList<>();
        for (AppBean bean : new Gson().<List<AppBean>>fromJson(BoxDataStore.getInstance().getString("RUN_APP_ENJOY"),
                new TypeToken<List<AppBean>>() {
                }.getType())) {
            packs.add(bean.getAppKey());
        }
        return packs;
    }

    @Test
    public void enjoyListKeepsInstalledFamilyAppsWithTheAppFirst() {
        List<String> family = new ArrayList<>();
        // 21 apps are installed and stored, but the expected list is SELF followed by family(0) to
        // family(19): 21 entries with the app first, and family(20) drops out.
        for (int i = 0; i < 21; i++) {
            install(family(i), "App " + i);
            family.add(family(i));
        }
        storeEnjoy(family.toArray(new String[0]));
        startMain();
        List<String> expected = new ArrayList<>(family.subList(0, 20));
        expected.add(0, SELF);
        assertEquals(expected, enjoyList());

        // After family(5) is removed, the next start leaves it out, and family(20) does not come
        // back in its place.
        shadowOf(app.getPackageManager()).removePackage(family(5));
        startMain();
        expected.remove(family(5));
        assertEquals(expected, enjoyList());
    }

    @Test
    public void iconLibraryUnpacksTheZipThenDownloadsOnlyChangedIcons() throws Exception {
        startMain();
        waitForIconZip();
        // Icon colour for family(5): 0x204080 + 5 × 0x010203 = 0x204080 + 0x050A0F = 0x254A8F.
        assertEquals(0x204080 + 5 * 0x010203, iconColor(family(5)));
        assertTrue(BoxDataStore.getInstance().getIconJson().contains(family(99)));

        // A later start on Wi-Fi: one icon changed on the server; an untouched icon keeps its
        // time, so the zip was not unpacked again.
        AppCatalogueService.put(family(5), "App 5", 0xFF0000, false);
        File kept = new File(C.Path.ICON_PATH, family(6) + ".png");
        // The untouched icon is backdated by 100 000 ms, so any rewrite on the next start would
        // change its time and fail the final check.
        long mark = kept.lastModified() - 100_000;
        kept.setLastModified(mark);
        startMain();
        waitFor(() -> iconColor(family(5)) == 0xFF0000);
        assertEquals(mark, kept.lastModified());
    }

    @Test
    public void boxShowsWithTwoAppsOrOfflineWithTheWelcomeList() throws Exception {
        install(family(1), "App 1");
        install(family(2), "App 2");
        storeEnjoy(family(1), family(2));
        startMain();
        waitForIconZip();
        BoxManager box = BoxManager.getInstance();
        // Two installed apps in the enjoy list are enough to show the box.
        assertTrue(box.shouldShowBox());

        shadowOf(app.getPackageManager()).removePackage(family(2));
        // With one app left it does not show; offline with an empty welcome list it still does
        // not; with the welcome list it shows and sets displayState to 0.
        assertFalse(box.shouldShowBox());
        DefaultSelfAdManager.get().mWelReList = new java.util.ArrayList<>();
        net(-1);
        assertFalse(box.shouldShowBox());
        DefaultSelfAdManager.get().mWelReList = welcomeList();
        assertTrue(box.shouldShowBox());
        assertEquals(0, box.displayState);

        // With two apps again on a mobile network, it shows and displayState returns to -1.
        install(family(2), "App 2");
        net(ConnectivityManager.TYPE_MOBILE);
        assertTrue(box.shouldShowBox());
        assertEquals(-1, box.displayState);
    }

    /** As DefaultSelfAdManager.startUp gives it. */
    private static List<DefaultDataBean> welcomeList() {
        // The first entry has no image, and the second names recommend2.png, which the offline
        // test compares its icon against.
        return new Gson().fromJson("[{\"appKey\":\"com.ralbetec.jalnoren.puzzle\",\"appName\":\"拼图\"},"
                + "{\"appKey\":\"com.ralbetec.jalnoren.colors\",\"appName\":\"颜色\",\"image\":\"recommend2.png\"}]", new TypeToken<List<DefaultDataBean>>() {
        }.getType());
    }

    /**
     * Returns the title text followed by each child's box_item_name text, in view order.
     */
    private static List<String> row(View box, int titleId, int rowId) {
        List<String> names = new ArrayList<>();
        names.add(((TextView) box.findViewById(titleId)).getText().toString());
        ViewGroup row = box.findViewById(rowId);
        for (int i = 0; i < row.getChildCount(); i++) {
            names.add(((TextView) row.getChildAt(i).findViewById(R.id.box_item_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void boxScreenShowsRowsAndATapLaunchesTheApp() throws Exception {
        // true puts both apps in the catalogue's new-app data, so they fill the first row once
        // that data arrives.
        AppCatalogueService.put(family(10), "App 10", 0x3050A0, true);
        AppCatalogueService.put(family(11), "App 11", 0x3060B0, true);
        install(family(1), "Puzzle");
        install(family(2), "Colors");
        storeEnjoy(family(1), family(2));
        Main main = startMain();
        waitForIconZip();
        // Cancelling the exit dialog opens the box (the mascot's "showTreasureBox").
        ShutdownPlugin.showExit();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_cancel).performClick();
        // box_close closes the box and removes its views, so the second lookup finds nothing.
        assertTrue(main.findViewById(R.id.box_close).performClick());
        assertEquals(null, main.findViewById(R.id.box_close));
        // The box is shown again only after the new-app data names family(11).
        waitFor(() -> BoxDataStore.getInstance().getNewAppJson().contains(family(11)));

        net(ConnectivityManager.TYPE_MOBILE);
        assertTrue(plugin().showBox());
        // The first row has the new apps; the second has the enjoy apps under the labels given at
        // install.
        assertEquals(List.of("抢鲜体验", "App 10", "App 11"), row(main.getWindow().getDecorView(), R.id.box_title1, R.id.box_icons));
        assertEquals(List.of("猜你喜欢", "Puzzle", "Colors"), row(main.getWindow().getDecorView(), R.id.box_title2, R.id.box_extra_icons));
        assertEquals(View.VISIBLE, main.findViewById(R.id.box_line1).getVisibility());
        // The text follows the mobile LTE network set just before showBox.
        assertEquals("正在使用 4G 网络", ((TextView) main.findViewById(R.id.box_network)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.box_loading).getVisibility());

        ((ViewGroup) main.findViewById(R.id.box_extra_icons)).getChildAt(0).performClick();
        // The tap on Puzzle starts the launcher activity that install registered for family(1).
        assertEquals(family(1), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void offlineBoxShowsTheWelcomeList() {
        net(-1);
        Main main = startMain();
        // Set after Main starts so showBox uses this list, not whatever startup loaded.
        DefaultSelfAdManager.get().mWelReList = welcomeList();
        assertTrue(plugin().showBox());
        ViewGroup line = (ViewGroup) ((ViewGroup) main.findViewById(R.id.box_welcome)).getChildAt(0);
        // Both welcome entries sit in the first line of box_welcome.
        assertEquals(2, line.getChildCount());
        assertEquals("颜色", ((TextView) line.getChildAt(1).findViewById(R.id.box_item_name)).getText().toString());
        // Its picture is the asset beside the list.
        ImageView icon = line.getChildAt(1).findViewById(R.id.box_item_icon);
        assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(BitmapUtil.getBitmapFromAssets("res/img/xx/g/recommend/recommend2.png")));
        assertEquals(View.GONE, main.findViewById(R.id.box_icons).getVisibility());
        assertEquals("没有网络，连上 Wi-Fi 看更多好玩的", ((TextView) main.findViewById(R.id.box_network)).getText().toString());
    }

    /** The zero-data list comes from the ad system (BBAdSystemPao.getLocalApkData("7")). */
    @Test
    public void zeroDataRowIsTrimmedToFour() {
        Main main = startMain();
        BoxManager box = BoxManager.getInstance();
        // The fields are set directly and a new BoxLayout is built each time, because the rows are
        // read when the layout is constructed.
        box.newAppList = null;
        box.enjoyList = new Gson().fromJson("[{\"appKey\":\"a1\"},{\"appKey\":\"a2\"}]", new TypeToken<List<AppBean>>() {
        }.getType());
        box.uninstallList = new Gson().fromJson("[{\"appKey\":\"u1\"},{\"appKey\":\"u2\"},{\"appKey\":\"u3\"},"
                + "{\"appKey\":\"u4\"},{\"appKey\":\"u5\"}]", new TypeToken<List<ADMediaBean>>() {
        }.getType());
        BoxLayout layout = new BoxLayout(main);
        assertEquals(List.of("猜你喜欢", "a1", "a2"), row(layout, R.id.box_title1, R.id.box_icons));
        // With no new apps, the enjoy list takes the first row and the five uninstalled entries
        // fill the second, cut to u1–u4.
        assertEquals(List.of("0流量安装", "u1", "u2", "u3", "u4"), row(layout, R.id.box_title2, R.id.box_extra_icons));

        // One new app pushes the zero-data row down to the third title and box_media_icons.
        box.newAppList = new Gson().fromJson("[{\"appKey\":\"n1\",\"appName\":\"N1\"}]", new TypeToken<List<NewAppBean>>() {
        }.getType());
        layout = new BoxLayout(main);
        assertEquals(List.of("0流量安装", "u1", "u2", "u3", "u4"), row(layout, R.id.box_title3, R.id.box_media_icons));
    }
}
