package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Stand-in for Cocos2d-x's GL surface view: a plain view that fills the game area with one colour
 * (no GL here) and queues GL-thread events on the main looper.
 */
public class Cocos2dxGLSurfaceView extends View {

    private Cocos2dxRenderer renderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Runs on the main looper here; Cocos2d-x queues it on the GL thread.
     */
    public void queueEvent(Runnable runnable) {
        Cocos2dxHelper.runOnGLThread(runnable);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(renderer == null ? 0xFF000000 : 0xFF2E7D32);
    }
}
