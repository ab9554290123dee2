/*
 * Robolectric tests that start the app's Main activity and drive the parent center the way its
 * screens do. They cover play-time accounting across resume and pause, the eye-care overlay, video
 * zip downloads behind a network gate, and the mini-program bind prompt. GameTimeCache,
 * EyecareMask, PC_KeyChainUtils and LoginManager keep state across tests, so reset clears them
 * before each test, and restoreZone puts back the time zone that atHour moves. Dialogs are found
 * as ShadowDialog's latest dialog after the main looper is idled, and the OpenSDK's requests are
 * caught by the WeChat content provider.
 */
package com.jalnoren.plugin.parentcenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.jalnoren.app.App;
import com.jalnoren.plugin.account.bean.UserInfoBean;
import com.jalnoren.plugin.account.json.LoginManager;
import com.jalnoren.plugin.parentcenter.bean.CourseBean;
import com.jalnoren.plugin.parentcenter.cache.CourseCache;
import com.jalnoren.plugin.parentcenter.cache.GameTimeCache;
import com.jalnoren.plugin.parentcenter.dialog.BindPromptDialog;
import com.jalnoren.plugin.parentcenter.dialog.BindSmallProgramDialog;
import com.jalnoren.plugin.parentcenter.dialog.GateDialog;
import com.jalnoren.plugin.parentcenter.dialog.WeChatInstallDialog;
import com.jalnoren.plugin.parentcenter.dialog.ZipDownloadDialog;
import com.jalnoren.plugin.parentcenter.growth.CourseGoalCounter;
import com.jalnoren.plugin.parentcenter.growth.EyecareMask;
import com.jalnoren.plugin.parentcenter.userdata.VideoZipManager;
import com.jalnoren.plugin.parentcenter.util.MiniProgramLauncher;
import com.jalnoren.plugin.parentcenter.util.ResourceDir;
import com.jalnoren.plugins.pao.ParentCenterPao;
import com.jalnoren.utils.PC_KeyChainUtils;
import com.ralbetec.jalnoren.Main;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import standin.ParentCenterService;
import standin.ResourceFiles;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The parent center from the app's start: its plugin follows Main, the rest is called as its screens do. */
@RunWith(RobolectricTestRunner.class)
public class ParentCenterTest {

    /**
     * Captured when the test instance is created, before any test moves the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void reset() {
        GameTimeCache.INSTANCE.setStartTime(0);
        GameTimeCache.INSTANCE.setGameTimeMap(null);
        EyecareMask.INSTANCE.setOverlayView(null);
        // "0" turns eye-care rest off; the last eye-care check shows Main then hides the mask.
        PC_KeyChainUtils.INSTANCE.setKeyData("PC_Eyecarerest", "0");
        LoginManager.INSTANCE.setUserInfo(null);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static void login(boolean boundMiniProgram) {
        // The binding flag is a string "1" or "0", and the phone given here later appears in the
        // mini-program page path.
        LoginManager.INSTANCE.setUserInfo(new Gson().fromJson("{\"phone\":\"13800000000\",\"is_binding_smallprogram\":\""
                + (boundMiniProgram ? 1 : 0) + "\"}", UserInfoBean.class));
    }

    @Test
    public void playTimeBetweenResumeAndPauseAddsUpAndCountsCourses() {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        // Setting up Main resumes it, which is expected to record a start time.
        assertTrue(GameTimeCache.INSTANCE.getStartTime() > 0);
        // 100 minutes of play
        GameTimeCache.INSTANCE.setStartTime(System.currentTimeMillis() - 6_000_000);
        main.pause();
        // In debug builds the cache scales time by its debug speed factor, so the expected totals
        // are multiplied by it.
        long factor = App.get().debug ? GameTimeCache.INSTANCE.getDebugSpeedFactor() : 1;
        // Dropping the in-memory map means the next read cannot come from that map.
        GameTimeCache.INSTANCE.setGameTimeMap(null);
        String pkg = App.get().packName;
        assertEquals(6000 * factor, GameTimeCache.INSTANCE.getAppTimeBean(pkg).getGameTime());

        main.resume();
        GameTimeCache.INSTANCE.setStartTime(System.currentTimeMillis() - 60_000);
        // exitGameEvents followed by pause adds the 60 s once: 6000 + 60 = 6060.
        ParentCenterPao.exitGameEvents();
        main.pause();
        assertEquals(6060 * factor, GameTimeCache.INSTANCE.getAppTimeBean(pkg).getGameTime());

        List<CourseBean> courses = new ArrayList<>();
        // One course lists the running app's package and the other lists a different package; only
        // the first is expected to count as completed for age "3".
        for (String app : new String[]{pkg, "com.ralbetec.jalnoren.other"}) {
            CourseBean.JalnorenIdsBean id = new CourseBean.JalnorenIdsBean();
            id.setApp_key(app);
            CourseBean course = new CourseBean();
            course.setApp_list(List.of(id));
            courses.add(course);
        }
        CourseCache.INSTANCE.saveCoursesForAge("3", courses);
        assertEquals(1, CourseGoalCounter.INSTANCE.countCompletedCourses("3"));
    }

    /** Moves the default time zone so that the clock shows this hour now. */
    private static void atHour(int hour) {
        // The offset from UTC that gives the wanted hour, wrapped into 0..23; at 22:00 UTC, hour 5
        // gives (5 - 22) mod 24 = 7, so GMT+7.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        // Offsets above 12 are written on the negative side; 19 becomes GMT-5, which shows the
        // same hour.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset > 12 ? "-" + (24 - offset) : "+" + offset)));
    }

    @Test
    public void eyeCareMaskCoversMainInTheModesColourWithTheHoursAlpha() {
        login(false);
        // Eye-care mode 3 with rest on, for which the mask below is expected in
        // color_eyecare_model_sleeping.
        PC_KeyChainUtils.INSTANCE.setKeyData("PC_EyecareModel", "3");
        PC_KeyChainUtils.INSTANCE.setKeyData("PC_Eyecarerest", "1");
        atHour(5);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        FrameLayout content = controller.get().findViewById(android.R.id.content);
        View mask = EyecareMask.INSTANCE.getOverlayView();
        // The mask is the topmost child of Main's content frame.
        assertSame(mask, content.getChildAt(content.getChildCount() - 1));
        Context app = App.get();
        assertEquals(app.getColor(R.color.color_eyecare_model_sleeping), ((ColorDrawable) mask.getBackground()).getColor());
        // night shading lasts until 6:00
        assertEquals(0.4f, mask.getAlpha(), 0.001f);

        // The clock moves to 19:00 before logout, so the reset mask is expected at that hour's
        // alpha of 0.25.
        atHour(19);
        // logging out resets the parent center: the mask takes the logged-out colour
        LoginManager.INSTANCE.logout();
        assertEquals(0.25f, mask.getAlpha(), 0.001f);
        assertEquals(app.getColor(R.color.color_eyecare_model_recommended), ((ColorDrawable) mask.getBackground()).getColor());

        PC_KeyChainUtils.INSTANCE.setKeyData("PC_Eyecarerest", "0");
        // Pause and resume read the rest flag again, now "0", and the same mask view ends up
        // hidden.
        controller.pause().resume();
        assertEquals(View.GONE, mask.getVisibility());
    }

    private static void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type means no active network; otherwise a connected network of that type is
        // reported.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 13, true, NetworkInfo.State.CONNECTED));
    }

    private static AlertDialog shown(Class<?> type) {
        idleMainLooper();
        // The latest dialog is the one most recently created, so only the dialog opened by the
        // last call is checked; the assertion message names it when the type is wrong.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), type.isInstance(dialog) && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        // Each button press must close its dialog once posted work has run.
        dialog.getButton(button).performClick();
        idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    /** Waits until the download dialog has done its work and closed. */
    private static void closes(Dialog dialog) {
        // Polls in 50 ms looper steps for at most 20 s of wall time, while the download finishes
        // and closes its dialog.
        long end = System.currentTimeMillis() + 20_000;
        while (dialog.isShowing() && System.currentTimeMillis() < end) {
            idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void missingVideosAreDownloadedAfterConsentOnMobileDataAndAtOnceOnWifi() throws Exception {
        // Starts the server the downloads below fetch from.
        StandInServer.start();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        List<String> fails = new ArrayList<>();
        // A fresh start has no videos yet.
        assertTrue(VideoZipManager.INSTANCE.needsDownload());

        network(null);
        VideoZipManager.INSTANCE.showGate(main, () -> fails.add("fail"));
        // With no network the gate only shows a toast: it opens no dialog and calls no fail
        // callback.
        assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        network(ConnectivityManager.TYPE_MOBILE);
        VideoZipManager.INSTANCE.showGate(main, () -> fails.add("fail"));
        // On mobile data the gate asks first, and declining calls the fail callback once.
        click(shown(GateDialog.class), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("fail"), fails);
        VideoZipManager.INSTANCE.showGate(main, () -> fails.add("fail"));
        // Accepting replaces the gate with the download dialog.
        click(shown(GateDialog.class), AlertDialog.BUTTON_POSITIVE);
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof ZipDownloadDialog);
        closes(download);
        assertFalse(VideoZipManager.INSTANCE.needsDownload());
        // After the download, the brush path lies under ResourceDir, the sitting video holds its
        // content, and the siesta path is stored under zip_address.
        String brush = new File(ResourceDir.INSTANCE.getDir(), ParentCenterService.path("brush")).getPath();
        assertEquals(brush, VideoZipManager.INSTANCE.getBrushPath());
        assertEquals("sitting reminder video", new String(Files.readAllBytes(new File(VideoZipManager.INSTANCE.getSittingPath()).toPath())));
        assertTrue(PC_KeyChainUtils.INSTANCE.getValues("zip_address").contains(ParentCenterService.path("siesta")));
        // A successful download adds no fail.
        assertEquals(List.of("fail"), fails);

        network(ConnectivityManager.TYPE_WIFI);
        // On wifi the download dialog opens at once, with no gate, as a new dialog.
        VideoZipManager.INSTANCE.showGate(main, () -> fails.add("fail"));
        Dialog direct = ShadowDialog.getLatestDialog();
        assertTrue(direct != download && direct instanceof ZipDownloadDialog);
        closes(direct);
        assertEquals(List.of("fail"), fails);
    }

    @Test
    public void aVideoDownloadThatIsNoZipFails() throws Exception {
        StandInServer.start();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        List<String> fails = new ArrayList<>();
        network(ConnectivityManager.TYPE_WIFI);
        // The zip resource is replaced by an HTML error body; finally puts the real zip back so
        // later tests still get it.
        ResourceFiles.put(ParentCenterService.ZIP, "<html>502 Bad Gateway</html>".getBytes());
        try {
            VideoZipManager.INSTANCE.showGate(main, () -> fails.add("fail"));
            closes(ShadowDialog.getLatestDialog());
        } finally {
            ResourceFiles.put(ParentCenterService.ZIP, ParentCenterService.zip());
        }
        assertEquals(main.getString(R.string.pc_video_download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("fail"), fails);
        // The failed download shows the failed-download toast, calls fail once and leaves the
        // videos still needed.
        assertTrue(VideoZipManager.INSTANCE.needsDownload());
    }

    /** WeChat's own signature, which the OpenSDK checks before it hands WeChat a request. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e3135303306"
            + "0355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e64204465"
            + "76656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b3009060355040613023836311230100603550408130947"
            + "75616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154"
            + "656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d00308189028181"
            + "00c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5"
            + "cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550"
            + "b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** WeChat's side of the OpenSDK: keeps what each request asks. */
    public static class WeChat extends ContentProvider {
        /**
         * Static so the test can clear and read it; each query records the request name from the
         * last path segment together with its selection arguments.
         */
        static final List<String> asked = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            asked.add(uri.getLastPathSegment() + " " + Arrays.toString(args));
            // No cursor is returned.
            return null;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void bindPromptQueuesTheRightDialogAndConfirmOpensTheMiniProgram() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        login(false);
        MiniProgramLauncher.Companion.showBindPrompt(main);
        // Not bound: confirming the bind prompt leads to the WeChat install dialog, since no
        // WeChat package is installed yet.
        click(shown(BindPromptDialog.class), AlertDialog.BUTTON_POSITIVE);
        click(shown(WeChatInstallDialog.class), AlertDialog.BUTTON_POSITIVE);

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The package is installed with WECHAT_CERT so the OpenSDK accepts it as WeChat.
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        shadowOf(main.getPackageManager()).installPackage(weChat);
        // Registers the provider under the authority the OpenSDK queries.
        Robolectric.setupContentProvider(WeChat.class, "com.tencent.mm.sdk.comm.provider");
        WeChat.asked.clear();
        // Both recorders are cleared so that only the bound case's request and analytics event are
        // checked.
        MobclickAgent.events.clear();
        login(true);
        MiniProgramLauncher.Companion.showBindPrompt(main);
        click(shown(BindSmallProgramDialog.class), AlertDialog.BUTTON_POSITIVE);
        // The launch request carries the mini-program ids, a page path with the logged-in phone,
        // and a trailing empty argument.
        assertEquals(List.of("launchWXMiniprogram [wx00000000000000a1, gh_0000000000a1, pages/home/home?phone=13800000000, 2, ]"), WeChat.asked);
        // Confirming logs one analytics event with its id and label.
        assertEquals(List.of("C704AB40DA0C2BF7EF701EB8473961BC 入口选择方式弹窗（已绑定）"), MobclickAgent.events);
    }
}
