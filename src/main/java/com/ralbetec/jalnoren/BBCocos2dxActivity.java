/*
 * Base activity for a Cocos2d-x GL view that runs the engine only while the activity is both
 * resumed and focused. onResume() and onWindowFocusChanged() record their state and call
 * resumeIfHasFocus(), which resumes engine and surface once both hold. onPause() pauses them.
 * engineRunning keeps each resume paired with one pause. onCreate() calls init(), where subclasses
 * build the layout and set mGLSurfaceView. The empty on* hooks exist for subclasses to override.
 */
package com.ralbetec.jalnoren;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 承载 Cocos2d-x 游戏视图的 Activity：onCreate 时调用 init() 搭建布局，界面获得焦点且已恢复时
 * 恢复引擎，暂停时暂停引擎
 */
public abstract class BBCocos2dxActivity extends Activity {

    /**
     * Stays null until a subclass sets it, so every use here checks for null first.
     */
    protected Cocos2dxGLSurfaceView mGLSurfaceView;
    private boolean hasFocus;
    private boolean resumed;
    /**
     * Prevents double resumes, e.g. focus lost and regained while resumed: the engine is already
     * running, so the second focus gain does nothing.
     */
    private boolean engineRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /** 搭建游戏布局，子类实现 */
    public void init() {
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        // Factory for the GL view; nothing in this class calls it.
        return new Cocos2dxGLSurfaceView(this);
    }

    protected boolean isAndroidEmulator() {
        String product = Build.PRODUCT;
        // Treats the device as an emulator when Build.PRODUCT contains "sdk", "_x86" or "vbox86p".
        return product != null && (product.contains("sdk") || product.contains("_x86") || product.contains("vbox86p"));
    }

    /** 在 GL 线程执行 */
    public void runOnGLThread(Runnable runnable) {
        if (mGLSurfaceView != null) {
            // queueEvent runs the task on the GL render thread. Calls made before the view exists
            // are dropped.
            mGLSurfaceView.queueEvent(runnable);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onEngineStart runs on every start, onSurfaceStart only once a view exists.
        onEngineStart();
        if (mGLSurfaceView != null) {
            onSurfaceStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        resumeIfHasFocus();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.hasFocus = hasFocus;
        resumeIfHasFocus();
    }

    private void resumeIfHasFocus() {
        // If onResume arrives before the window gains focus, the engine starts at the later focus
        // callback. Losing focus alone, e.g. to a dialog, does not pause it.
        if (hasFocus && resumed && !engineRunning) {
            engineRunning = true;
            onEngineResume();
            if (mGLSurfaceView != null) {
                mGLSurfaceView.onResume();
                onSurfaceResume();
            }
        }
    }

    @Override
    protected void onPause() {
        // Cleared before pausing, so a focus change arriving before the next onResume cannot
        // restart the engine.
        resumed = false;
        if (engineRunning) {
            engineRunning = false;
            onEnginePause();
            if (mGLSurfaceView != null) {
                mGLSurfaceView.onPause();
                onSurfacePause();
            }
        }
        // The superclass pause runs last, after engine and surface have been paused.
        super.onPause();
    }

    protected void onEngineStart() {
    }

    protected void onEngineResume() {
    }

    protected void onEnginePause() {
    }

    protected void onSurfaceStart() {
    }

    protected void onSurfaceResume() {
    }

    protected void onSurfacePause() {
    }
}
