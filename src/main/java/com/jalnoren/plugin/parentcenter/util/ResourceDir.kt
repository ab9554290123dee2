/*
 * Uses the public path when SDCardUtil reports that storage can be read, otherwise the app's own
 * path, and appends parentcenter/ to either one.
 */
package com.jalnoren.plugin.parentcenter.util

import com.jalnoren.app.C
import com.jalnoren.utils.SDCardUtil

/**
 * 家长中心资源（提醒视频）的目录，以 "/" 结尾；同 KeyChainStore，有外部存储时放在各产品共用的目录
 */
object ResourceDir {

    fun getDir(): String {
        return (if (SDCardUtil.readSDCard()) C.Path.PUBLIC_PATH else C.Path.SELF_PATH) + "parentcenter/"
    }
}
