/*
 * Looks up the startup-view plugin under NAME on every call; both queries answer false when it is
 * missing.
 */
package com.jalnoren.plugins.pao

import com.jalnoren.plugin.startupview.StartupViewPlugin
import com.jalnoren.utils.PluginUtil

/**
 * 启动页插件的入口
 */
object StartupViewPao {

    const val NAME = "PluginStartupView"

    /**
     * A null lookup casts to null, but a plugin of another type would throw ClassCastException.
     */
    private fun plugin(): StartupViewPlugin? = PluginUtil.getPlugin(NAME) as StartupViewPlugin?

    /** 启动页显示时自己处理返回键 */
    fun isLocalKeyEvent(): Boolean {
        return plugin()?.isLocalKeyEvent() ?: false
    }

    /** 是否显示九宫格 logo 页 */
    fun isShowNineLogoView(): Boolean {
        return plugin()?.isShowNineLogoView() ?: false
    }
}
