/*
 * A single test drives SplashAct into Main and turns the result into evidence. describe() walks
 * the view tree recursively into a text report, and the static collections on Cocos2dxHelper and
 * Cocos2dxLuaJavaBridge are appended to it. The decor view is then drawn into a bitmap that is
 * written out as a PNG. The decor is measured and laid out explicitly first, so that both the
 * sizes in the report and the drawing have real bounds.
 */
package com.ralbetec.jalnoren;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): boots the app from SplashAct against the stand-in server, answers the
 * permission request, idles through the splash, prints what Main shows and what the app handed
 * the game, and saves the screen as app/target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class AppStartTest {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // SplashAct may first launch the system permission request. The test grants exactly the
        // permissions asked and reports them back with request code 7004 and an all-zero result
        // array, zero being PERMISSION_GRANTED. It then takes the next launched intent.
        if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            String[] asked = next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(app).grantPermissions(asked);
            splash.onRequestPermissionsResult(7004, asked, new int[asked.length]);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        // Ten rounds of one simulated second each, with 100 ms real sleeps so background threads
        // can post their results to the main looper.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(100);
        }

        View decor = main.getWindow().getDecorView();
        // Falls back to 800 by 400, the size named in the Config qualifiers, when the window has
        // not been laid out.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 800;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 400;
        // Exact measure specs force the decor to w by h, so describe() reports real sizes and
        // draw() has bounds to paint.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        StringBuilder out = new StringBuilder("== Main shows\n");
        describe(decor, 0, out);
        out.append("== The app handed the game\n")
                .append("user defaults: ").append(Cocos2dxHelper.userDefaults).append('\n')
                .append("notifications: ").append(Cocos2dxHelper.notifications).append('\n')
                .append("Lua calls: ").append(Cocos2dxLuaJavaBridge.calls).append('\n');
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File("target/start.png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        out.append("== Screen saved to ").append(png.getAbsolutePath()).append('\n');
        System.out.print(out);
        assertTrue(png.length() > 0);
        assertTrue(Cocos2dxHelper.notifications.contains("APP_ON_START"));
    }

    private static void describe(View v, int depth, StringBuilder out) {
        {
            // Two spaces of indent per depth, then the class name; the pre-order walk puts each
            // parent above its children.
            out.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (v.getId() != View.NO_ID) {
                try {
                    // An id with no resource name makes the lookup throw, so the numeric id is
                    // printed instead.
                    out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
                } catch (RuntimeException e) {
                    out.append(" #").append(v.getId());
                }
            }
            if (v instanceof TextView) {
                out.append(" \"").append(((TextView) v).getText()).append('"');
            }
            // Visible views get no marker, other states show as gone or invisible, and each line
            // ends with width x height after layout.
            out.append(v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " (gone)" : " (invisible)")
                    .append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), depth + 1, out);
            }
        }
    }
}
