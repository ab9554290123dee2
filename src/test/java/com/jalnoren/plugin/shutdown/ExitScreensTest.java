/*
 * Drives the game's exit screens through Robolectric against a started Main activity: the default
 * quit dialog, the local-app install dialog, the media ad dialog, and the point 2 ad from the ad
 * system that takes the default dialog's place. Before each test, startApp re-enables exit, clears
 * the engine's ended flag, builds Main and clears the recorded analytics events, so static
 * singletons carry nothing from one test to the next. Clicks go through click, which idles the
 * main looper so work posted by the click runs before any assertion. Files the dialogs read, such
 * as icons, pictures and apks, are written to their paths before the dialogs are built.
 */
package com.jalnoren.plugin.shutdown;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import com.jalnoren.app.App;
import com.google.gson.Gson;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.JsonInfoBean;
import com.jalnoren.plugin.shutdown.dialog.AppInstallDialog;
import com.jalnoren.plugin.shutdown.dialog.DefaultExitDialog;
import com.jalnoren.plugin.shutdown.dialog.MediaAdDialog;
import com.jalnoren.plugin.shutdown.state.ExitState;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.utils.PathUtil;
import com.ralbetec.jalnoren.Main;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.ResourceFiles;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ExitScreensTest {

    private Main main;

    @Before
    public void startApp() {
        // ExitState is a singleton that outlives each test, and the media test turns it off, so it
        // is switched back on before every start.
        ExitState.getInstance().setExitEnabled(true);
        // The default screen's confirm sets this static flag, so it must start false for the later
        // check that it became true to mean anything.
        Cocos2dxHelper.ended = false;
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Cleared after the activity is set up, so events logged during startup cannot satisfy the
        // exit screen's event match.
        MobclickAgent.events.clear();
    }

    /**
     * Writes an 8x8 ARGB PNG at path, creating parent directories first; the dialogs need a real
     * decodable image file to give their ImageViews a drawable.
     */
    private static void png(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Clicks the view with the given id inside the dialog, then runs queued main-looper tasks so
     * handlers posted by the click take effect before the next assertion.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idleMainLooper();
    }

    @Test
    public void defaultScreenCancelsThenEndsTheGame() {
        // the game got the back key and asks to quit (no point-2 ad, no local app)
        ShutdownPlugin.showExit();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no point 2 ad data and no local app, showExit falls back to the default dialog.
        assertTrue(dialog instanceof DefaultExitDialog && dialog.isShowing());
        // The failure message holds the full event list so a mismatch shows what was logged; the
        // pattern wants one attribute whose value is the 0-0.5s bucket.
        assertTrue(MobclickAgent.events.toString(), MobclickAgent.events.stream().anyMatch(e -> e.matches("B31831BAB1CD0EA81E12D71A12B7FC59 \\{\\w+=0-0.5s}")));
        ShutdownPlugin.showExit();
        // A second showExit while the dialog is still up builds no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        click(dialog, R.id.tv_exit_cancel);
        assertFalse(dialog.isShowing());
        // Cancel only dismisses: exit stays enabled and the activity keeps running.
        assertTrue(ExitState.getInstance().isExitEnabled());
        assertFalse(main.isFinishing());

        ShutdownPlugin.showExit();
        Dialog again = ShadowDialog.getLatestDialog();
        // After a cancel a new dialog instance is built, not the dismissed one shown again.
        assertTrue(again != dialog && again.isShowing());
        click(again, R.id.tv_exit_sure);
        // The quit is carried out through posted work, so four seconds of looper time run before
        // the engine end and the activity finish are checked.
        idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(again.isShowing());
        assertTrue(Cocos2dxHelper.ended);
        assertTrue(main.isFinishing());
    }

    @Test
    public void appInstallScreenLaunchesOrInstallsTheApp() throws Exception {
        // One string serves both as the ad's app key and as the package name installed further
        // down.
        String key = "com.ralbetec.jalnoren.other";
        png(PathUtil.getIconPath(key));
        ADMediaBean bean = new ADMediaBean();
        bean.setAppKey(key);
        bean.setAdType("uninstall");
        bean.setLocalImagePath(PathUtil.getIconPath(key));
        AppInstallDialog dialog = new AppInstallDialog.Builder(main).build(bean);
        dialog.show();
        // The icon is loaded from the local image path that png wrote.
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_icon)).getDrawable());
        ImageView fingers = (ImageView) dialog.findViewById(R.id.iv_guide_fingers);
        assertEquals(View.VISIBLE, fingers.getVisibility());
        // The guide-finger animation is already running once the dialog shows.
        assertTrue(((AnimationDrawable) fingers.getDrawable()).isRunning());

        click(dialog, R.id.iv_play);
        // No apk exists yet at the apk path for this key, so play only shows this toast.
        assertEquals("该文件已被删除,请重新下载", ShadowToast.getTextOfLatestToast());

        PackageInfo info = new PackageInfo();
        info.packageName = key;
        // Registering the package with a MAIN/LAUNCHER activity lets the package manager resolve a
        // launch intent for the key, so a click on the body opens the app.
        shadowOf(main.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(key, key + ".Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        click(dialog, R.id.rl_click);
        // The launch is started from the application context, so it is read from App's shadow
        // rather than from main's.
        assertEquals(launcher, shadowOf(App.get()).getNextStartedActivity().getComponent());

        File apk = new File(PathUtil.getApkPath(key));
        apk.getParentFile().mkdirs();
        // Any existing file will do as the apk here; the build's resource archive is copied to the
        // apk path so that play finds a file to install.
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
        click(dialog, R.id.iv_play);
        // With the apk in place, play starts an activity for result from main, and the dialog
        // stays open.
        assertEquals(8420, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertTrue(dialog.isShowing());
        click(dialog, R.id.rl_close);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mediaScreenOpensTheLinkOnlyOnWifi() throws Exception {
        // The media picture is read from a plain local path, so it is written into the app's files
        // directory.
        String pic = App.get().getFilesDir() + "/exit_ad.png";
        png(pic);
        ADMediaBean bean = new ADMediaBean();
        bean.setAppKey("com.ralbetec.jalnoren.promo");
        bean.setAppName("Promo");
        bean.setAppLink("http://localhost/res/promo.apk");
        bean.setLocalImagePath(pic);
        // Exit is turned off here to check that the download click on wifi turns it back on.
        ExitState.getInstance().setExitEnabled(false);
        App.get().isScreenVertical = true;
        MediaAdDialog dialog = new MediaAdDialog.Builder(main).build(bean);
        dialog.show();
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_pic)).getDrawable());
        assertTrue(((AnimationDrawable) ((ImageView) dialog.findViewById(R.id.iv_guide_fingers)).getDrawable()).isRunning());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network: play must refuse with the no-wifi toast and leave the dialog
        // up.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        click(dialog, R.id.iv_play);
        assertEquals(main.getString(R.string.no_wifi_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On wifi a click on the picture, not only on the play button, starts the download.
        click(dialog, R.id.iv_pic);
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one DownloadManager request is queued, and then the dialog is dismissed.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertFalse(dialog.isShowing());
        assertTrue(ExitState.getInstance().isExitEnabled());
    }

    /** Point 2 handed to the ad system as AdRequester hands on the ad list: its ad is the exit screen until its one show is used. */
    @Test
    public void pointTwoAdFromTheAdSystemIsTheExitScreenWhileItHasShowsLeft() throws Exception {
        // The local HTTP server serves the files that ResourceFiles registers under
        // localhost/res/.
        StandInServer.start();
        ResourceFiles.put("ads/exit.png", ResourceFiles.png(0x33AA33));
        BBAdSystemPao.onHandleData(List.of(new Gson().fromJson("{\"type\":\"2\",\"common\":[{\"id\":\"e1\",\"ident\":\"e1\",\"mediaType\":\"1\","
                + "\"showNum\":\"1\",\"image\":\"http://localhost/res/ads/exit.png\",\"startTime\":\"0\",\"endTime\":\"4102444800\",\"updateTime\":\"1\"}]}",
                JsonInfoBean.class)), "0");
        // Point 2 has data only after its image download finishes off the main thread, so the
        // looper is idled until data appears or ten seconds of wall time pass.
        for (long end = System.currentTimeMillis() + 10_000; BBAdSystemPao.getADData("2").isEmpty() && System.currentTimeMillis() < end; ) {
            idleMainLooper();
        }
        ShutdownPlugin.showExit();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MediaAdDialog);
        // The picture shown is the downloaded ad image.
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_pic)).getDrawable());
        // Closing the dialog uses up the ad's single show.
        click(dialog, R.id.rl_close);
        ShutdownPlugin.showExit();
        // With its shows used up, point 2 no longer supplies the exit screen, and the default
        // dialog returns.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DefaultExitDialog);
    }
}
