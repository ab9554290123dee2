/*
 * Callback for a dialog's confirm and cancel choices, one method each.
 */
package com.jalnoren.plugin.parentcenter.listener

interface ConfirmDialogListener {
    /**
     * 确定
     */
    fun confirm()

    /**
     * 取消
     */
    fun cancel()
}
