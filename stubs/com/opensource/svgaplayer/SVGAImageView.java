package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the SVGA player's view: shows an SVGAVideoEntity through an SVGADrawable and, while
 * playing, steps one frame per 1/fps second on the main thread, calling SVGACallback.onStep for each
 * frame; after the last frame it starts over from frame 0 (onRepeat).
 */
public class SVGAImageView extends ImageView {

    private SVGACallback callback;
    private boolean animating;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            SVGADrawable drawable = (SVGADrawable) getDrawable();
            int frame = drawable.getCurrentFrame() + 1;
            if (frame >= drawable.getVideoItem().frames) {
                frame = 0;
                if (callback != null) {
                    callback.onRepeat();
                }
            }
            drawable.setCurrentFrame(frame);
            postDelayed(this, 1000L / drawable.getVideoItem().getFPS());
            if (callback != null) {
                callback.onStep(frame, (frame + 1) / (double) drawable.getVideoItem().frames);
            }
        }
    };

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setImageDrawable(new SVGADrawable(videoItem));
    }

    /** Shows this frame and, with andPlay, plays on from it. */
    public void stepToFrame(int frame, boolean andPlay) {
        SVGADrawable drawable = (SVGADrawable) getDrawable();
        if (drawable == null) {
            return;
        }
        removeCallbacks(nextFrame);
        drawable.setCurrentFrame(frame);
        animating = andPlay;
        if (andPlay) {
            postDelayed(nextFrame, 1000L / drawable.getVideoItem().getFPS());
        }
    }

    public void stopAnimation() {
        removeCallbacks(nextFrame);
        animating = false;
        if (callback != null) {
            callback.onFinished();
        }
    }
}
