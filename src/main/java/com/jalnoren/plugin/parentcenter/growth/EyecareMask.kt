/*
 * Draws a full-screen tinted eye-care overlay on top of the main activity's content when the
 * stored eye-care setting is "1", choosing the tint from the stored mode and the opacity from the
 * current hour. show creates or refreshes the overlay and starts an hourly refresh; the refresh
 * task updates only the opacity and reposts itself on the same view, and cancelRefresh removes the
 * pending post without hiding the overlay.
 */
package com.jalnoren.plugin.parentcenter.growth

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.jalnoren.app.App
import com.jalnoren.plugin.account.json.LoginManager
import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.utils.LogUtil
import com.jalnoren.utils.PC_KeyChainUtils

import java.util.Calendar

@SuppressLint("StaticFieldLeak")
object EyecareMask {
    val recommendedMode = "1" // 推荐模式
    val outdoorMode = "2" // 亲近自然
    val sleepingMode = "3" // 睡眠模式

    var overlayView: View? = null
    private var refreshTask: Runnable? = null

    /**
     * 获取刷新任务
     */
    private fun getRefreshTask(): Runnable {
        // A single lazily created instance is kept so that removeCallbacks in scheduleRefresh and
        // cancelRefresh matches the runnable that was posted earlier.
        if (refreshTask == null) {
            refreshTask = RefreshTask()
        }
        return refreshTask!!
    }

    private class RefreshTask : Runnable {
        override fun run() {
            try {
                if (overlayView != null) {
                    overlayView!!.alpha = calculateAlpha()
                }
                scheduleRefresh()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun getModeColorRes(): Int {
        val model =
            PC_KeyChainUtils.getValues("PC_EyecareModel", recommendedMode)
        // When the user is not logged in, or no mode is stored, the recommended colour is used
        // regardless of the saved mode; unknown values also fall back to it.
        if (TextUtils.isEmpty(model) || !LoginManager.isLoggedIn) {
            return R.color.color_eyecare_model_recommended
        }
        return if (model == recommendedMode) {
            R.color.color_eyecare_model_recommended
        } else if (model == outdoorMode) {
            R.color.color_eyecare_model_outdoor
        } else if (model == sleepingMode) {
            R.color.color_eyecare_model_sleeping
        } else {
            R.color.color_eyecare_model_recommended
        }
    }

    /**
     * 计算透明度
     */
    private fun calculateAlpha(): Float {
        var alpha = 0.3f
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        val hour = calendar[Calendar.HOUR_OF_DAY]
        // Opacity rises through the day from 0 at 6:00; for example at 15:00 it is 0.1 + 0.0166 *
        // 3, about 0.15, at 19:00 it is 0.25, at 22:00 it is 0.35, and from midnight to 6:00 it
        // stays at 0.4.
        if (hour >= 0 && hour < 6) {
            alpha = 0.4f
        } else if (hour >= 6 && hour < 12) {
            alpha = 0 + 0.0166f * (hour - 6) // 计算10%
        } else if (hour >= 12 && hour < 18) {
            alpha = 0.1f + 0.0166f * (hour - 12) // 计算10%
        } else if (hour >= 18 && hour < 20) {
            alpha = 0.2f + 0.05f * (hour - 18) // 计算10%
        } else if (hour >= 20 && hour < 24) {
            alpha = 0.3f + 0.025f * (hour - 20) // 计算10%
        }
        LogUtil.e("护眼遮罩透明度 $alpha")
        return alpha
    }

    private fun scheduleRefresh() {
        try {
            if (overlayView != null) {
                // Removing first keeps at most one pending refresh on the view, even when show is
                // called repeatedly.
                overlayView!!.removeCallbacks(getRefreshTask())
            }
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            // Only minutes are considered, so at 14:25:40 the delay is 35 minutes (2,100,000 ms)
            // and the refresh runs at about 15:00:40; at minute 0 it waits a full hour.
            val minute = 60 - calendar[Calendar.MINUTE]
            val millis = (minute * 60 * 1000).toLong()
            if (overlayView != null) {
                overlayView!!.postDelayed(getRefreshTask(), millis)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示遮罩
     */
    fun show() {
        try {
            val use =
                PC_KeyChainUtils.getValues("PC_Eyecarerest", "0")
            if (use != "1") {
                // 护眼模式未开启
                if (overlayView != null) {
                    overlayView!!.visibility = View.GONE
                }
                return
            }
            // The overlay is created once and added on top of the main activity's content; later
            // calls only refresh its opacity and colour.
            if (overlayView == null) {
                overlayView = ImageView(App.get().mainActivity)
                overlayView!!.alpha = calculateAlpha()
                overlayView!!.setBackgroundResource(getModeColorRes())
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
                )
                App.get().mainActivity.addContentView(overlayView, layoutParams)
            } else {
                overlayView!!.alpha = calculateAlpha()
                overlayView!!.setBackgroundResource(getModeColorRes())
            }
            if (overlayView!!.visibility == View.GONE) {
                overlayView!!.visibility = View.VISIBLE
            }
            scheduleRefresh()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 取消自动刷新
     */
    fun cancelRefresh() {
        try {
            if (overlayView != null) {
                overlayView!!.removeCallbacks(getRefreshTask())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
