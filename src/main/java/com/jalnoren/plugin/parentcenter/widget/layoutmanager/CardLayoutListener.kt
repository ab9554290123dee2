package com.jalnoren.plugin.parentcenter.widget.layoutmanager

/**
 * 卡片随滚动变化：CardLayoutManager 从每个 item 的 tag 取得
 */
interface CardLayoutListener {
    /**
     * @param itemPosition 卡片中心离中间位置的距离（以卡片宽度计，左负右正）
     * @param scale 缩放到最小时的距离
     */
    fun onTransform(itemPosition: Float, scale: Int)

    /**
     * 滚动停止时，停在中间的卡片收到
     */
    fun onSettled()
}
