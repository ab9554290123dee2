/*
 * Plugin whose only startup work is to start the update check when the host calls onCreate.
 */
package com.jalnoren.plugin.babybusupdate

import com.jalnoren.base.BasePlugin
import com.jalnoren.plugin.babybusupdate.check.UpdateManager

/**
 * 更新插件：启动时检测更新
 */
class UpdatePlugin : BasePlugin() {

    override fun onCreate() {
        UpdateManager.checkUpdate()
    }
}
