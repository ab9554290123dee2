package com.opensource.svgaplayer;

import android.graphics.Color;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for one sprite (layer) of an SVGA movie: a solid shape whose place comes from key
 * frames ([frame, x, y, width, height], each held until the next). The frame contents (the place
 * at a frame) are worked out ahead for the frames asked for, and on demand for any other.
 */
public class SVGAVideoSpriteEntity {

    final String imageKey;
    final int color;
    private final JSONArray keyFrames;
    private final Map<Integer, RectF> framesContent = new HashMap<>();

    SVGAVideoSpriteEntity(JSONObject json) throws JSONException {
        imageKey = json.getString("imageKey");
        color = Color.parseColor(json.getString("color"));
        keyFrames = json.getJSONArray("frames");
    }

    /** Keeps the contents of exactly these frames, dropping the others. */
    public synchronized void initFramesContent(Integer[] frames) {
        framesContent.clear();
        unremoveOldFrameInitFramesContent(frames);
    }

    /** Adds the contents of these frames and keeps those already there. */
    public synchronized void unremoveOldFrameInitFramesContent(Integer[] frames) {
        for (Integer frame : frames) {
            if (!framesContent.containsKey(frame)) {
                framesContent.put(frame, layout(frame));
            }
        }
    }

    /** The place at this frame; null where the sprite is not shown. */
    synchronized RectF frameContent(int frame) {
        return framesContent.containsKey(frame) ? framesContent.get(frame) : layout(frame);
    }

    private RectF layout(int frame) {
        JSONArray at = null;
        for (int i = 0; i < keyFrames.length() && keyFrames.optJSONArray(i).optInt(0) <= frame; i++) {
            at = keyFrames.optJSONArray(i);
        }
        if (at == null || at.optInt(3) <= 0) {
            return null;
        }
        return new RectF(at.optInt(1), at.optInt(2), at.optInt(1) + at.optInt(3), at.optInt(2) + at.optInt(4));
    }
}
