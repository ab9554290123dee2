package com.jalnoren.plugin.parentcenter.listener

/**
 * Called when a download is declined or fails.
 */
interface FailCallback {
    /**
     * 失败
     */
    fun fail()
}
