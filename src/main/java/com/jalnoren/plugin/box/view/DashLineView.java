/*
 * Draws a dotted line as a row of filled white circles across the view's vertical center. Every
 * constructor sets the paint and sizes, and onDraw adds circles until the next center would reach
 * the width.
 */
package com.jalnoren.plugin.box.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.taldavex.magina.autolayout.AutoLayout;

/**
 * function:虚线绘制方案
 */
public class DashLineView extends View {

    private Paint paint;
    private float spacing;
    private float radius;

    public DashLineView(Context context) {
        super(context);
        initPaint();
    }

    public DashLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DashLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        // Radius is 5 layout units and centers sit 4 radii apart, leaving a gap of one diameter
        // between dots.
        radius = AutoLayout.getUnitSize() * 5;
        spacing = radius * 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint == null) {
            return;
        }
        float w = getWidth();
        float halfHeight = getHeight() / 2;
        // Starting at one radius puts the first dot against the left edge; radius 5, spacing 20
        // and width 100 give centers 5, 25, 45, 65 and 85.
        float pos = radius;
        while (true) {
            if (pos < w) {
                canvas.drawCircle(pos, halfHeight, radius, paint);
                pos += spacing;
            } else {
                return;
            }
        }
    }
}
