/*
 * Describes one playable svga segment as an inclusive frame range plus the sound that goes with
 * it. Only the sound name is private and read through a getter; the other fields are public and
 * mutable.
 */
package com.jalnoren.plugin.magicview.common;

/**
 * svga 中的一段动画：名字、起止帧（含两端）和配音
 */
public class MagicViewSVGAAnimationBean {

    public String animationName;
    public int startFrame;
    public int endFrame;
    private String soundName;

    public MagicViewSVGAAnimationBean(String animationName, int startFrame, int endFrame, String soundName) {
        this.animationName = animationName;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.soundName = soundName;
    }

    public String getSoundName() {
        return soundName;
    }

    /** 播完时的动作；本应用的动画播完后没有别的动作 */
    public void executeAnimationEndCallback() {
    }
}
