/*
 * Builds the Cocos2d-x game screen and forwards lifecycle and key events to the native and Lua
 * sides. init() builds rootLayout in one of two ways: a single full-screen GL view, or a
 * LinearLayout that places a fixed-size game view between two frame images loaded from assets.
 * setRootView() installs the layout that init() built, so it depends on init() having run first.
 * onStart and onStop post APP_ON_START and APP_ON_STOP through CallNative. Key up and key down
 * events are queued onto the GL thread as string events for the Lua global handler, and onResume
 * gives the GL surface focus.
 */
package com.ralbetec.jalnoren;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.system.jni.CallNative;
import com.jalnoren.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class EngineActivity extends BBCocos2dxActivity {

    private static final String topFrameImage = "frame/frame_top.png";
    private static final String bottomFrameImage = "frame/frame_bottom.png";
    private static final String leftFrameImage = "frame/frame_left.png";
    private static final String rightFrameImage = "frame/frame_right.png";
    /**
     * Built by init() and shown by setRootView(); it stays null until init() runs.
     */
    private LinearLayout rootLayout;
    /**
     * Holds the last key code seen; each GL-thread runnable takes its own copy when it is posted.
     */
    private int keyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Test", "onCreate");

        // Records whether the launching intent carried IS_FROM_WONDERLAND; a missing extra counts
        // as false.
        App.get().isFromWonderland = getIntent().getBooleanExtra("IS_FROM_WONDERLAND", false);

        // Passes the app channel to the native side as a user default under the key BB_CHANNEL_ID.
        CallNative.setUserDefault("BB_CHANNEL_ID", App.get().channel);
    }

    @Override
    protected void onStop() {
        CallNative.postNotification("APP_ON_STOP");
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CallNative.postNotification("APP_ON_START");
    }

    public void setRootView() {
        LogUtil.t("setRootView");
        LogUtil.t("setRootView:" + System.currentTimeMillis());
        // Replaces the activity content with the layout built in init(), so calling this before
        // init() passes a null view.
        setContentView(rootLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setFocus();
    }

    @Override
    public void init() {

        // Full-screen mode: the GL view fills the whole root and no frame images are added.
        if (App.getGameConf().isFullScreen()) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout = new LinearLayout(this);
            rootLayout.setLayoutParams(layoutParams);

            addFullScreenGameView(rootLayout);

        } else {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout = new LinearLayout(this);
            rootLayout.setLayoutParams(layoutParams);

            // Framed mode, where side margins win over top and bottom ones. A positive
            // getMarginLR() gives a horizontal layout with left and right frames. Otherwise a
            // positive getMarginTB() gives a vertical layout with top and bottom frames, and with
            // neither the game view sits alone. For example, marginLR 40 with marginTB 30 yields
            // only left and right frames, each 40 px wide.
            if (App.getGameConf().getMarginLR() > 0) {
                rootLayout.setOrientation(LinearLayout.HORIZONTAL);
                addLeftFrame(rootLayout);

            } else if (App.getGameConf().getMarginTB() > 0) {
                rootLayout.setOrientation(LinearLayout.VERTICAL);
                addTopFrame(rootLayout);
            }

            // Adding the game view between the two frame calls fixes the child order, so it lands
            // between the opening and closing frame.
            addGameView(rootLayout);

            // Repeats the test above so the closing frame always matches the opening one.
            if (App.getGameConf().getMarginLR() > 0) {
                addRightFrame(rootLayout);
            } else if (App.getGameConf().getMarginTB() > 0) {
                addBottomFrame(rootLayout);
            }
        }

    }

    private void addTopFrame(LinearLayout root) {
        // Top and bottom frames span the configured game width and are getMarginTB() tall.
        root.addView(createFrameView(topFrameImage, new LinearLayout.LayoutParams(App.getGameConf().getWidth(), App.getGameConf().getMarginTB())));
    }

    private void addBottomFrame(LinearLayout root) {
        root.addView(createFrameView(bottomFrameImage, new LinearLayout.LayoutParams(App.getGameConf().getWidth(), App.getGameConf().getMarginTB())));
    }

    private void addLeftFrame(LinearLayout root) {
        // Left and right frames are getMarginLR() wide and span the configured game height.
        root.addView(createFrameView(leftFrameImage, new LinearLayout.LayoutParams(App.getGameConf().getMarginLR(), App.getGameConf().getHeight())));
    }

    private void addRightFrame(LinearLayout root) {
        root.addView(createFrameView(rightFrameImage, new LinearLayout.LayoutParams(App.getGameConf().getMarginLR(), App.getGameConf().getHeight())));
    }

    /**
     * Returns an ImageView of the given size, with the image stretched by FIT_XY to fill it. An
     * empty path skips loading. If the asset cannot be opened, the error is logged and an empty
     * view of the same size is still returned, so the layout keeps its spacing.
     */
    private ImageView createFrameView(String path, LinearLayout.LayoutParams params) {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(params);
        if (!TextUtils.isEmpty(path)) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            try (InputStream in = getAssets().open(path)) {
                imageView.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                LogUtil.e(e);
            }
        }
        return imageView;
    }

    @Override
    public boolean onKeyUp(int keyCode, final KeyEvent event) {
        // Enter is reported to Lua as DPAD_CENTER, so both keys reach the script as the same
        // event.
        this.keyCode = keyCode;
        if (this.keyCode == KeyEvent.KEYCODE_ENTER) {
            this.keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
        }
        // Copies the code into a final local so each runnable sends the code of its own event,
        // even if the field changes before the GL thread runs it. Enter, for example, is sent as
        // GLOBAL_EVENT_KEY_UP_23.
        final int code = this.keyCode;
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The call runs inside runOnGLThread, so Lua is entered on the engine's GL thread
                // rather than the UI thread.
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("game_global_event_handler", "GLOBAL_EVENT_KEY_UP_" + code);
            }
        });
        // The superclass still gets the original key code, so Enter is remapped only for the Lua
        // event.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        this.keyCode = keyCode;
        if (this.keyCode == KeyEvent.KEYCODE_ENTER) {
            this.keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
        }
        final int code = this.keyCode;
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("game_global_event_handler", "GLOBAL_EVENT_KEY_DOWN_" + code);
            }
        });
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    private void addGameView(LinearLayout root) {
        // The framed game view has the configured width and height and is wrapped in a
        // FrameLayout, which becomes a single child of the root.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(App.getGameConf().getWidth(), App.getGameConf().getHeight());
        FrameLayout content = new FrameLayout(this);
        content.setLayoutParams(params);
        // The surface is stored in the inherited mGLSurfaceView, which setFocus() reads.
        mGLSurfaceView = onCreateView();
        // check if it is emulator
        // if so, change the surface format to r8g8b8a8
        if (isAndroidEmulator()) {
            // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no
            // stencil buffer.
            mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        content.addView(mGLSurfaceView);
        root.addView(content);
    }

    private void addFullScreenGameView(LinearLayout root) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mGLSurfaceView = onCreateView();
        // check if it is emulator
        // if so, change the surface format to r8g8b8a8
        if (isAndroidEmulator()) {
            mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        // The full-screen surface goes straight into the root with MATCH_PARENT in both directions
        // and no wrapper.
        root.addView(mGLSurfaceView, params);
    }

    public void setFocus() {
        // Does nothing before init() has created the surface, or when the surface already has
        // focus.
        if (mGLSurfaceView != null && !mGLSurfaceView.hasFocus()) {
            mGLSurfaceView.requestFocus();
        }
    }
}
