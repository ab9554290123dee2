/*
 * Decodes bitmaps from assets or files, returning null instead of throwing when the source is
 * absent.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnoren.app.App;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取图片
 */
public class BitmapUtil {

    public static Bitmap getBitmapFromAssets(String path) {
        return getBitmapFromAssets(App.get(), path);
    }

    /** assets 中的图片；不存在时为 null */
    public static Bitmap getBitmapFromAssets(Context context, String path) {
        // try-with-resources closes the asset stream after decoding, including on failure.
        try (InputStream in = context.getAssets().open(path)) {
            // Undecodable data gives null rather than an exception.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** 文件中的图片；不存在时为 null */
    public static Bitmap getBitmapFromPath(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
