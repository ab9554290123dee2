/*
 * Shows a course card that grows by 0.1 on both axes each time it is tapped. Child views are
 * looked up through an id-keyed cache that is built on first use and kept until clearViewCache().
 */
package com.jalnoren.plugin.parentcenter.widget.course

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.jalnoren.plugin.parentcenter.R
import com.taldavex.magina.autolayout.widget.AutoRelativeLayout

/**
 * 课程卡片控件。
 */
class CourseCardView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        FrameLayout.inflate(context, R.layout.view_course_card, this)
        // Posted so it runs after layout, when the card's height is known. The pivot at the
        // bottom-left corner makes later scaling grow up and to the right.
        findViewCached<AutoRelativeLayout>(R.id.rel_card).post(object : Runnable {
            override fun run() {
                findViewCached<AutoRelativeLayout>(R.id.rel_card).pivotX = 0f
                findViewCached<AutoRelativeLayout>(R.id.rel_card).pivotY = findViewCached<AutoRelativeLayout>(R.id.rel_card).height.toFloat()
                layoutParams.width = layoutParams.width + 10
            }
        })
        findViewCached<AutoRelativeLayout>(R.id.rel_card).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                growCard()
            }
        })
    }

    private fun growCard() {
        // Scale accumulates per tap: 1.0 becomes 1.1, then 1.2, and so on.
        findViewCached<AutoRelativeLayout>(R.id.rel_card).scaleX = findViewCached<AutoRelativeLayout>(R.id.rel_card).scaleX + 0.1f
        findViewCached<AutoRelativeLayout>(R.id.rel_card).scaleY = findViewCached<AutoRelativeLayout>(R.id.rel_card).scaleY + 0.1f
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun <T : View?> findViewCached(id: Int): T {
        // The map is created on the first lookup. A null result is stored but looked up again on
        // the next call, because the cached value is still null.
        viewCache = viewCache ?: HashMap()
        var view: View? = viewCache!!.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache!!.put(id, view)
        }
        return view as T
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

}
