/*
 * Starts counting game time and shows the eye-care mask when the activity resumes, and stops both
 * on pause. A zero GameTimeCache.startTime is taken to mean that counting has not started yet.
 */
package com.jalnoren.plugin.parentcenter

import android.app.Activity
import com.jalnoren.base.BasePlugin
import com.jalnoren.plugin.parentcenter.cache.GameTimeCache
import com.jalnoren.plugin.parentcenter.growth.EyecareMask

/**
 * 家长中心插件：Main 显示时统计游戏时长并显示护眼遮罩，离开时停止
 */
class ParentCenterPlugin : BasePlugin() {

    override fun onResume(activity: Activity?) {
        // Main 的引擎也会转来 onResume，已在计时就不重新开始
        if (GameTimeCache.startTime == 0L) {
            GameTimeCache.startTiming()
        }
        EyecareMask.show()
    }

    override fun onPause(activity: Activity?) {
        GameTimeCache.stopTiming()
        EyecareMask.cancelRefresh()
    }
}
