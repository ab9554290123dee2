package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Stand-in for the SVGA player's parser: reads an asset in this stand-in's plain format (JSON:
 * fps, frame count, view box size and sprites with their key frames) into an SVGAVideoEntity and
 * hands it to the callback on the main thread.
 */
public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    /** @param async parse on a background thread (the callback still runs on the main thread) */
    public void parse(final String assetName, final ParseCompletion callback, boolean async) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                SVGAVideoEntity entity = null;
                try (InputStream in = context.getAssets().open(assetName)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    entity = new SVGAVideoEntity(new JSONObject(out.toString("UTF-8")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final SVGAVideoEntity result = entity;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onComplete(result);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        };
        if (async) {
            new Thread(task).start();
        } else {
            task.run();
        }
    }
}
