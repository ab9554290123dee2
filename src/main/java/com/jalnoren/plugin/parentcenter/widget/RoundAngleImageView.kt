/*
 * Clips the whole view, background included, to a rounded rectangle with a 12 dp radius by
 * wrapping draw() in a canvas clip.
 */
package com.jalnoren.plugin.parentcenter.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

/**
 * 圆角图片：背景与图片都裁成圆角矩形
 */
class RoundAngleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    /**
     * 12 dp in pixels; at density 3 this is 36 px.
     */
    private val radius = 12f * resources.displayMetrics.density
    private val path = Path()

    override fun draw(canvas: Canvas) {
        path.reset()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
        // save and restore bracket the clip, so it does not affect anything drawn after this view.
        canvas.save()
        canvas.clipPath(path)
        super.draw(canvas)
        canvas.restore()
    }
}
