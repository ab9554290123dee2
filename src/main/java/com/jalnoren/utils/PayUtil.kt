/*
 * Only the stored string "1" for pay_state counts as open; a missing key reads as "0".
 */
package com.jalnoren.utils

/**
 * 付费去广告的开关（广告配置下发的 pay_state，默认关闭）
 */
object PayUtil {

    fun isPayOpen(): Boolean {
        return "1" == SpUtil.getString("pay_state", "0")
    }
}
