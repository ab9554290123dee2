/*
 * Plays short raw-resource effects through one lazily created SoundPool that allows a single
 * stream. Each playEffect loads the resource again, and the load-complete listener plays that
 * sample once. releaseEffect frees the pool, and the next playEffect builds a new one with its
 * listener.
 */
package com.jalnoren.utils;

import android.media.AudioManager;
import android.media.SoundPool;

import com.jalnoren.app.App;

/**
 * 音效：播放 res/raw 中的短音效（加载完成后播放一次），releaseEffect 释放
 */
public class SoundUtil {

    private static final SoundUtil INSTANCE = new SoundUtil();

    private SoundPool soundPool;

    public static SoundUtil get() {
        return INSTANCE;
    }

    public synchronized void playEffect(int rawId) {
        if (soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // Status 0 means the load succeeded; a failed load plays nothing.
                    if (status == 0) {
                        pool.play(sampleId, 1f, 1f, 0, 0, 1f);
                    }
                }
            });
        }
        soundPool.load(App.get(), rawId, 1);
    }

    public synchronized void releaseEffect() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
