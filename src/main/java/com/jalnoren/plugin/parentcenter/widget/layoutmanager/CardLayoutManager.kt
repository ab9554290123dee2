/*
 * Horizontal LinearLayoutManager that centres its cards. onLayoutChildren measures the first item
 * to set equal side padding, LinearSnapHelper snaps the nearest card to the middle, and
 * transform() tells each visible card how far it is from the middle through its tag after every
 * layout, scroll and settle.
 */
package com.jalnoren.plugin.parentcenter.widget.layoutmanager

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView

/**
 * 横排卡片：滚动时按离中间的距离通知每张卡片（CardLayoutListener），停下时卡片对齐中间并通知它；
 * 两侧各留出（列表宽 - 卡片宽）/ 2：按位置滚到的卡片（滚进两侧之间）就停在中间，首尾的卡片也能停在中间
 */
class CardLayoutManager(context: Context, private val scale: Int = 2) : LinearLayoutManager(context, HORIZONTAL, false) {
    private val snapHelper = LinearSnapHelper()
    private var side = 0

    override fun getPaddingLeft() = side

    override fun getPaddingRight() = side

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        snapHelper.attachToRecyclerView(view)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount > 0) {
            val card = recycler.getViewForPosition(0)
            measureChildWithMargins(card, 0, 0)
            // A width of 1080 and a card of 600 give 240 on each side, and a card wider than the
            // list clamps the padding to 0; only the first item is measured, so every card is
            // sized as if it matched that one.
            side = Math.max(0, (width - getDecoratedMeasuredWidth(card)) / 2)
            // The measured view goes back to the recycler, so the normal layout pass below can
            // reuse it.
            recycler.recycleView(card)
        }
        super.onLayoutChildren(recycler, state)
        transform()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        transform()
        return scrolled
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // Nothing is notified when the snap helper finds no card to settle on.
            val centre = snapHelper.findSnapView(this) ?: return
            (centre.tag as? CardLayoutListener)?.onSettled()
            // 选中的卡片可能变了，再通知一次
            transform()
        }
    }

    private fun transform() {
        val centre = width / 2f
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val listener = child.tag as? CardLayoutListener ?: continue
            val childCentre = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
            // The offset is in card widths: a card centred at 840 in a 1080 list with width 600
            // gives (840 - 540) / 600 = 0.5, and max(1, ...) avoids dividing by zero for a child
            // that has not been measured.
            listener.onTransform((childCentre - centre) / Math.max(1, child.width), scale)
        }
    }
}
