/*
 * Total game time in seconds for one package, with empty defaults until it is filled.
 */
package com.jalnoren.plugin.parentcenter.bean

/**
 * 应用的游戏总时长（秒）
 */
class AppGameTotalTimeBean {
    var packageName: String = ""
    var gameTime: Long = 0L
}
