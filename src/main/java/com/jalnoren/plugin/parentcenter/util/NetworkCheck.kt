/*
 * Asks NetUtil on each call whether any network is active and whether mobile data is in use.
 */
package com.jalnoren.plugin.parentcenter.util

import android.content.Context
import com.jalnoren.utils.NetUtil

/**
 * 网络状态
 */
object NetworkCheck {

    fun isNetworkAvailable(context: Context): Boolean {
        return NetUtil.isNetActive()
    }

    /**
     * 是否在用移动数据
     */
    fun isMobileNetwork(): Boolean {
        return NetUtil.isUseTraffic()
    }
}
