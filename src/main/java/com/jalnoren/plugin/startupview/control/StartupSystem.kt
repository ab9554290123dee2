/*
 * Shows a splash view over the main activity's decor view and turns open-screen ad callbacks into
 * analytics events and splash control. showStartupView posts creation of a StartupView, whose
 * setup may call createAdContainer; that hands an empty RelativeLayout to AdManagerPao and treats
 * a still-empty container as an error. The hasError and dismissed flags make onError and
 * onDismissed act at most once each, and onError does nothing after dismissal. onError asks the
 * view to rebuild without the ad, while onDismissed sends END_SPLASH unless the nine-logo view is
 * shown and then removes the view. pauseView, resumeView and stopView forward to the view's
 * countdown and do nothing while no view exists.
 */
package com.jalnoren.plugin.startupview.control

import android.view.ViewGroup
import android.widget.RelativeLayout

import com.jalnoren.analytics.AiolosAnalytics
import com.jalnoren.app.App
import com.jalnoren.interfaces.IShowOpenScreenCallback
import com.jalnoren.plugins.pao.AdManagerPao
import com.jalnoren.plugins.pao.StartupViewPao
import com.jalnoren.umeng.UmengAnalytics
import com.jalnoren.utils.GameCallbackManager
import com.jalnoren.utils.LogUtil
import com.jalnoren.utils.UIUtil
import com.jalnoren.plugin.startupview.util.StartupReporter
import com.jalnoren.plugin.startupview.view.StartupView

/**
 * 启动视图系统。
 * 负责展示开屏广告或品牌Logo，管理Activity视图的添加和移除，以及处理广告回调。
 */
class StartupSystem : IShowOpenScreenCallback {

    /**
     * Assigned and cleared only inside posted tasks; isShowing reports whether it is set.
     */
    private var startupView: StartupView? = null
    /**
     * Read by StartupView.setupViews, where true makes the local countdown run even for a
     * third-party ad.
     */
    var hasError = false
        private set
    private var dismissed = false
    private val logTag = "PluginStartupView"

    /** 启动广告系统 */
    fun showStartupView() {
        UIUtil.postTaskSafely {
            val decorView = App.get().mainActivity.window.decorView as ViewGroup
            // The StartupView constructor runs setupViews, which can reach createAdContainer and
            // onError before startupView is assigned below, so that first onError sets hasError
            // but skips removeAdView.
            val view = StartupView(App.get(), this)
            startupView = view
            decorView.addView(view)
        }
    }

    /** 创建广告容器 */
    fun createAdContainer(): ViewGroup {
        val container: ViewGroup = RelativeLayout(App.get())
        AdManagerPao.showOpenScreen(container, this)
        // No ad plugin took the container: handled as an error, so the logo and countdown end the splash.
        if (container.childCount == 0) onError("", "无广告插件")
        return container
    }

    /** 暂停启动View */
    fun pauseView() {
        if (startupView != null) {
            startupView!!.pauseCountdown()
        }
    }

    /** 继续启动View */
    fun resumeView() {
        if (startupView != null) {
            startupView!!.startCountdown()
        }
    }

    /** 停止启动视图 */
    fun stopView() {
        if (startupView != null) {
            startupView!!.stopCountdown()
        }
    }

    /** 启动视图是否显示中 */
    fun isShowing(): Boolean = startupView != null

    /** 移除启动视图并清理资源 */
    fun removeStartupView() {
        UIUtil.postTaskSafely {
            // The countdown is reset before the view is detached and the reference dropped.
            stopView()
            if (startupView != null) {
                val decorView = App.get().mainActivity.window.decorView as ViewGroup
                decorView.removeView(startupView)
                startupView!!.destroyDrawingCache()
                // Clearing the reference makes isShowing false and turns later pause, resume, stop
                // and error calls into no-ops for the view.
                startupView = null
            }
        }
    }

    /** 广告请求回调 */
    override fun onRequest(name: String) {
        LogUtil.ad("openScreen onRequest:$name", 2)
        UmengAnalytics.get().sendEvent(StartupReporter.EVENT_AD_REQUEST, name)
        AiolosAnalytics.get().recordEvent(StartupReporter.EVENT_AD_REQUEST, name)
    }

    /** 广告创建回调 */
    override fun onCreate(name: String?) {
        LogUtil.ad("openScreen onCreate:$name", 2)
        UmengAnalytics.get().sendEvent(StartupReporter.EVENT_AD_LOAD, name)
        AiolosAnalytics.get().recordEvent(StartupReporter.EVENT_AD_LOAD, name)
        // A successful create is also reported as a show result, the same event onError uses with
        // its message.
        UmengAnalytics.get()
            .sendEventWithMap(StartupReporter.EVENT_AD_SHOW_RESULT, name, "展示调用成功")
        AiolosAnalytics.get()
            .recordEvent(StartupReporter.EVENT_AD_SHOW_RESULT, name, "展示调用成功")
    }

    /** 广告透传回调 */
    override fun onPass(name: String?) {
        LogUtil.ad("openScreen onPass:$name", 2)
        UmengAnalytics.get().sendEvent(StartupReporter.EVENT_AD_PASS, name)
        AiolosAnalytics.get().recordEvent(StartupReporter.EVENT_AD_PASS, name)
    }

    /** 广告点击回调 */
    override fun onClick(name: String?) {
        LogUtil.ad("openScreen onClick:$name", 2)
        UmengAnalytics.get().sendEvent(StartupReporter.EVENT_SPLASH_TAP, name)
        AiolosAnalytics.get().recordEvent(StartupReporter.EVENT_SPLASH_TAP, name)
    }

    /** 广告错误回调 */
    override fun onError(name: String, msg: String) {
        // Only the first error counts, and errors after dismissal are ignored; for example, a
        // second empty container from a rebuild returns here.
        if (hasError || dismissed) {
            return
        }
        hasError = true
        LogUtil.ad("openScreen onError:$name", 2)
        UmengAnalytics.get().sendEventWithMap(StartupReporter.EVENT_AD_SHOW_RESULT, name, msg)
        AiolosAnalytics.get().recordEvent(StartupReporter.EVENT_AD_SHOW_RESULT, name, msg)
        if (startupView != null) {
            // The rebuild runs with hasError already true, so setupViews starts the local
            // countdown.
            startupView!!.removeAdView()
        }
    }

    /** 广告关闭回调 */
    override fun onDismissed(name: String?) {
        if (dismissed) {
            return
        }
        dismissed = true
        LogUtil.ad("openScreen onDismissed:$name", 2)
        // Same check as the countdown's onFinished, so END_SPLASH is sent only when the nine-logo
        // view is not shown.
        if (StartupViewPao.isShowNineLogoView().not()) {
            GameCallbackManager.gameCallback("END_SPLASH")
        }
        removeStartupView()
    }

    /** 广告离开应用回调 */
    override fun onLeaveApp(name: String?) {
    }

}
