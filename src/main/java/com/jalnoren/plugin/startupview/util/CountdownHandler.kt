/*
 * Counts seconds on the Handler's thread and calls the listener about three seconds after tick()
 * starts a fresh count. The first run is posted at once and each run reposts itself one second
 * later. pause() drops the pending run but keeps the count, so the next tick() resumes it.
 */
package com.jalnoren.plugin.startupview.util

import android.os.Handler

/**
 * 倒计时处理器，1秒一跳。
 */
class CountdownHandler(
    /** 计时结束回调 */
    private var listener: Listener,
) : Handler(), Runnable {

    private var paused = false
    private var elapsedSeconds = 0

    /** 启动计时器，如果之前暂停过则恢复计时。 */
    fun tick() {
        if (paused) paused = false else reset()
        post(this)
    }

    /** 暂停计时。 */
    fun pause() {
        paused = true
        removeCallbacksAndMessages(null)
    }

    /** 重置计时器状态。 */
    fun reset() {
        removeCallbacksAndMessages(null)
        elapsedSeconds = 0
        paused = false
    }

    override fun run() {
        postDelayed(this, 1000)

        // Runs at 0, 1, 2 and 3 seconds give counts 1 to 4. At 4 the listener fires, and reset()
        // cancels the repost made above.
        elapsedSeconds++

        if (elapsedSeconds > 3) {
            // 计时结束
            listener.onFinished()
            reset()
        }
    }

    /** 倒计时结束监听。 */
    interface Listener {
        fun onFinished()
    }

}
