/*
 * Null-guarded static wrappers that pass design-unit sizes to AutoLayoutUtil. They set text size,
 * padding, and size plus margins for children of a LinearLayout or a RelativeLayout. A null view
 * is skipped without error. The margin-only helpers pass width and height 0 into the
 * size-and-margin calls.
 */
package com.jalnoren.utils;

import android.view.View;
import android.widget.TextView;

import com.taldavex.magina.autolayout.adapter.AutoLayoutUtil;

/**
 * 按设计单位设置控件的字号、内间距、外间距与尺寸；控件为 null 时不做处理，尺寸为 0 时不改
 */
public class LayoutUtil {

    public static void initTs(TextView view, int size) {
        if (view != null) {
            AutoLayoutUtil.setTextSize(view, size);
        }
    }

    /**
     * @param padSize 平板上的字号
     */
    public static void initTs(TextView view, int size, int padSize) {
        // Picks padSize when UIUtil.isTablet() reports a large or bigger screen layout. For
        // example, initTs(v, 24, 32) sets 32 on a tablet and 24 on a phone.
        initTs(view, UIUtil.isTablet() ? padSize : size);
    }

    public static void initPadding(View view, float left, float top, float right, float bottom) {
        if (view != null) {
            AutoLayoutUtil.setPadding(view, left, top, right, bottom);
        }
    }

    /** 父控件为 LinearLayout */
    public static void initLinMargins(View view, float left, float top, float right, float bottom) {
        initLinView(view, 0, 0, left, top, right, bottom);
    }

    /** 父控件为 RelativeLayout */
    public static void initRelMargins(View view, float left, float top, float right, float bottom) {
        initRelView(view, 0, 0, left, top, right, bottom);
    }

    public static void initLinView(View view, float width, float height, float left, float top, float right, float bottom) {
        if (view != null) {
            AutoLayoutUtil.setLinearSizeAndMargin(view, width, height, left, top, right, bottom);
        }
    }

    public static void initRelView(View view, float width, float height, float left, float top, float right, float bottom) {
        if (view != null) {
            AutoLayoutUtil.setRelativeSizeAndMargin(view, width, height, left, top, right, bottom);
        }
    }
}
