/*
 * Shows the skip countdown over a splash ad. The constructor inflates the ad layout into the given
 * root and turns the timer text into a skip button. One second after startCountdown is called, the
 * text appears and a Handler-driven CountdownTimer starts rewriting it each second. Either a skip
 * click or the timer running out releases the timer, detaches the click and reports dismissal to
 * the callback.
 */
package com.jalnoren.plugin.baidumobads.banner

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalnoren.app.App
import com.jalnoren.interfaces.IShowOpenScreenCallback
import com.jalnoren.plugin.baidumobads.R
import com.jalnoren.utils.UIUtil

class SplashAdView(context: Context, rootView: ViewGroup, listener: IShowOpenScreenCallback?) : RelativeLayout(context) {
    private var splashView: View? = null
    val adRootView: ViewGroup? // 开屏广告本身
    private var timerText: TextView? = null // 广告内的跳过倒计时文本，计时器返回后再刷新
    /**
     * Non-null only while a countdown exists. releaseCountdown clears it, so a skip during the
     * start delay leaves nothing for the delayed runnable to start.
     */
    private var countdown: CountdownTimer? = null
    private val adSource = "百度" // 广告来源，内部不可更改

    init {
        initViews(rootView)
        adRootView = rootView.findViewById(R.id.rl_ad)
    }

    /**
     * This is declared after the init block, so it is assigned after initViews wires the click.
     * The lambda reads it only when tapped.
     */
    private var callback: IShowOpenScreenCallback? = listener

    /**
     * 倒计时
     */
    interface CountdownListener {
        /**
         * 每一次返回顺延
         * @param second 秒数
         */
        fun onTick(second: Int)

        /**
         * 完成
         */
        fun onFinish()
    }

    /**
     * 开始倒计时
     */
    fun startCountdown() {
        countdown = CountdownTimer(object : CountdownListener {
            override fun onTick(second: Int) {
                UIUtil.postTaskSafely {
                    timerText?.text = second.toString() + "跳过"
                }
            }

            // Reaching zero releases the timer and dismisses the ad, as the skip click does.
            override fun onFinish() {
                releaseCountdown()
                timerText?.setOnClickListener(null)
                callback?.onDismissed(adSource)
            }
        })

        // The countdown field is read when this runs, not when it is posted. If the user skips
        // during this second, nothing starts, but the text still becomes visible.
        UIUtil.postTaskDelay(Runnable {
            timerText?.visibility = VISIBLE
            countdown?.let {
                it.start()
            }
        }, 1000)
    }

    private fun initViews(adRootView: ViewGroup) {
        splashView = View.inflate(App.get(), R.layout.plugin_baidumobads_startupre, adRootView)
        timerText = splashView!!.findViewById(R.id.tv_timer)
        // A skip reports onPass before onDismissed. Clearing the listener stops a second tap from
        // reporting twice.
        timerText?.setOnClickListener { // 跳过操作
            releaseCountdown()
            timerText?.setOnClickListener(null)
            callback?.onPass(adSource)
            callback?.onDismissed(adSource)
        }
    }

    private fun releaseCountdown() {
        countdown?.let {
            it.reset()
            countdown = null
        }
    }

    /**
     * Handler() binds to the looper of the constructing thread, so run and the listener calls
     * happen on that thread.
     */
    class CountdownTimer constructor(listener: CountdownListener) : Handler(), Runnable {
        private var second = 0
        private val repeat = 4
        private val listener: CountdownListener

        init {
            this.listener = listener
        }

        /**
         * 开始倒计时
         */
        fun start() {
            reset()
            this.post(this)
        }

        /**
         * 重置
         */
        fun reset() {
            removeCallbacksAndMessages(null)
            second = repeat
        }

        override fun run() {
            // The next run is scheduled first. When the count finishes, reset below removes this
            // pending post, and that is what stops the loop.
            postDelayed(this, 1000)
            // With repeat at 4, the ticks show 4, 3, 2, 1 and 0 one second apart. The run at -1
            // finishes about five seconds after start.
            if (second < 0) {
                listener.onFinish()
                reset()
            } else {
                listener.onTick(second)
            }
            second--
        }
    }
}
