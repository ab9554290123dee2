package com.jalnoren.plugin.startupview

import com.jalnoren.base.BasePlugin
import com.jalnoren.plugin.startupview.control.StartupSystem

/**
 * 启动页插件：Main 创建时显示启动页，把暂停/恢复/停止转给它；启动页结束时由 StartupSystem 移除
 */
class StartupViewPlugin : BasePlugin() {

    private var startupSystem = StartupSystem()
    /** Main's engine and surface hooks pause and resume again; only the first call of each counts. */
    private var paused = false

    override fun onCreate() {
        // One system per showing, so an earlier start's dismissal or error doesn't hold this one.
        startupSystem = StartupSystem()
        startupSystem.showStartupView()
    }

    override fun onPause() {
        if (!paused) {
            paused = true
            startupSystem.pauseView()
        }
    }

    /**
     * A resume with no pause before it, such as the first one, is ignored.
     */
    override fun onResume() {
        if (paused) {
            paused = false
            startupSystem.resumeView()
        }
    }

    /**
     * Passed on every time, without the guard used for pause and resume.
     */
    override fun onStop() {
        startupSystem.stopView()
    }

    /** 启动页显示时返回键由它处理（吞掉） */
    fun isLocalKeyEvent(): Boolean = startupSystem.isShowing()

    /** 本应用没有九宫格 logo 页 */
    fun isShowNineLogoView(): Boolean = false
}
