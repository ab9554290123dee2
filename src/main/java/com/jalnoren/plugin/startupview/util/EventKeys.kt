package com.jalnoren.plugin.startupview.util

/**
 * Aiolos 事件 Key 常量集合。
 */
object EventKeys {
    /** 开屏广告展现 */
    const val EVENT_SHOW = "A4EE55F3-5AED-0F75-5DC5-86C7A5FA91F3"

    /** 广告点击后的处理结果 */
    const val EVENT_CLICK = "4FC79383-302E-96AD-CAF6-848FEADB6468"

    /** 广告下载 */
    const val EVENT_DOWNLOAD = "EADB1E00-F54F-0A83-4C6E-4C1A400515AF"
}
