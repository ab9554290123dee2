/*
 * Callback that receives a retry request through onRetry, without arguments.
 */
package com.jalnoren.plugin.parentcenter.listener

interface RetryListener {

    /**
     * 重试处理
     */
    fun onRetry()
}
