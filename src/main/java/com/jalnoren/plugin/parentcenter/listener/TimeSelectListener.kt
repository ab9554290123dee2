/*
 * Callback delivering a selected time as a string value.
 */
package com.jalnoren.plugin.parentcenter.listener

interface TimeSelectListener {
    /**
     * 选择时间回调
     */
    fun selectTime(values: String)
}
