package com.opensource.svgaplayer;

/**
 * Stand-in for the SVGA player's playback callback (SVGAImageView calls it).
 */
public interface SVGACallback {

    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
