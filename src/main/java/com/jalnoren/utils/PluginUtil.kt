/*
 * Looks up plugins by name in PluginManager and returns them as Any?. getPlugin also returns null
 * when a plugin is found but its check() fails.
 */
package com.jalnoren.utils

import com.jalnoren.base.BasePlugin
import com.jalnoren.managers.PluginManager

/**
 * 按名字查找插件；没有该插件时为 null
 */
object PluginUtil {

    /** 已登记且 check() 通过的插件 */
    fun getPlugin(name: String?): Any? {
        val plugin: BasePlugin = PluginManager.get().getPlugin(name) ?: return null
        return if (plugin.check()) plugin else null
    }

    /** 已登记的插件，不做 check() */
    fun getPluginWithoutCheck(name: String?): Any? {
        return PluginManager.get().getPlugin(name)
    }
}
