/*
 * Plays asset sounds with one MediaPlayer per call, kept in a map keyed by an increasing int id
 * that playSound returns. stopSound releases a player and forgets it, and the completion listener
 * calls stopSound when playback ends. onPause pauses only the players that are playing and records
 * their ids, and onResume restarts just those. All methods are synchronized on the singleton.
 */
package com.jalnoren.utils;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.jalnoren.app.App;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放 assets 中的声音；界面暂停时暂停，恢复时继续
 */
public class MediaPlayerUtil {

    private static final MediaPlayerUtil INSTANCE = new MediaPlayerUtil();

    private final Map<Integer, MediaPlayer> players = new HashMap<>();
    private final List<Integer> pausedIds = new ArrayList<>();
    private int nextId = 1;

    public static MediaPlayerUtil getInstance() {
        return INSTANCE;
    }

    /**
     * @return 声音 id，用于 stopSound
     */
    public synchronized int playSound(String assetPath, boolean loop) throws IOException {
        // Ids start at 1 and the counter advances before anything can throw, so a failed call
        // still uses up an id.
        final int id = nextId++;
        MediaPlayer player = new MediaPlayer();
        AssetFileDescriptor afd = App.get().getAssets().openFd(assetPath);
        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        player.setLooping(loop);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Runs when playback ends. stopSound then releases this player and removes its id
                // from both collections.
                stopSound(id);
            }
        });
        player.prepare();
        player.start();
        // The player is stored only after prepare and start succeed, so if either throws it never
        // enters the map.
        players.put(id, player);
        return id;
    }

    public synchronized void stopSound(int id) {
        MediaPlayer player = players.remove(id);
        // Integer.valueOf selects remove(Object). remove(int) would treat the id as a list index
        // instead.
        pausedIds.remove(Integer.valueOf(id));
        if (player != null) {
            player.release();
        }
    }

    public synchronized void onPause() {
        for (Map.Entry<Integer, MediaPlayer> e : players.entrySet()) {
            if (e.getValue().isPlaying()) {
                e.getValue().pause();
                pausedIds.add(e.getKey());
            }
        }
    }

    public synchronized void onResume() {
        for (Integer id : pausedIds) {
            MediaPlayer player = players.get(id);
            if (player != null) {
                player.start();
            }
        }
        pausedIds.clear();
    }

    public synchronized void onDestory() {
        for (MediaPlayer player : players.values()) {
            player.release();
        }
        players.clear();
        pausedIds.clear();
    }
}
