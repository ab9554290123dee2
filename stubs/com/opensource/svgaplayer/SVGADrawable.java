/*
 * Draws each shown sprite as a filled rectangle of one colour, fitted into the bounds, where the
 * SVGA player draws the sprites' bitmaps and vector shapes.
 */
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the SVGA player's drawable: draws each sprite's shape at the current frame, the
 * movie's view box fitted into the bounds.
 */
public class SVGADrawable extends Drawable {

    private final SVGAVideoEntity videoItem;
    private final Paint paint = new Paint();
    private int currentFrame;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    void setCurrentFrame(int currentFrame) {
        this.currentFrame = currentFrame;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float scale = Math.min(b.width() / (float) videoItem.width, b.height() / (float) videoItem.height);
        canvas.save();
        canvas.translate(b.left + (b.width() - videoItem.width * scale) / 2, b.top + (b.height() - videoItem.height * scale) / 2);
        canvas.scale(scale, scale);
        paint.setAntiAlias(videoItem.antiAlias);
        for (SVGAVideoSpriteEntity sprite : videoItem.getSprites()) {
            RectF r = sprite.frameContent(currentFrame);
            if (r != null) {
                paint.setColor(sprite.color);
                canvas.drawRect(r, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
