package com.opensource.svgaplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SVGA player's parsed movie: frame rate, frame count, view box and sprites.
 */
public class SVGAVideoEntity {

    private final int fps;
    final int frames;
    final int width;
    final int height;
    boolean antiAlias;
    private final List<SVGAVideoSpriteEntity> sprites = new ArrayList<>();

    SVGAVideoEntity(JSONObject json) throws JSONException {
        fps = json.getInt("fps");
        frames = json.getInt("frames");
        JSONArray size = json.getJSONArray("size");
        width = size.getInt(0);
        height = size.getInt(1);
        JSONArray list = json.getJSONArray("sprites");
        for (int i = 0; i < list.length(); i++) {
            sprites.add(new SVGAVideoSpriteEntity(list.getJSONObject(i)));
        }
    }

    public int getFPS() {
        return fps;
    }

    public List<SVGAVideoSpriteEntity> getSprites() {
        return sprites;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }
}
