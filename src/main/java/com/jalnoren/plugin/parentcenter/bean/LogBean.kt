package com.jalnoren.plugin.parentcenter.bean

/**
 * 使用日志：type 0 打开游戏、1 关闭游戏、其他为事件；time 为毫秒
 */
class LogBean {
    var type: Int = 0
    /**
     * Milliseconds, so compare with System.currentTimeMillis(), not second-based times.
     */
    var time: Long = 0L
    var logMessage: String = ""
}
