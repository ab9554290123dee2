/*
 * Shows dialogs one at a time in arrival order: enqueueDialog adds a dialog and, when none is on
 * screen, shows the next one, while the shared dismiss handler clears the current dialog and calls
 * enqueueDialog(null) to advance.
 */
package com.jalnoren.plugin.parentcenter.growth

import android.app.Dialog
import android.content.DialogInterface

import com.jalnoren.plugin.parentcenter.base.DialogItem

import java.util.LinkedList

/**
 * 管理多个 Dialog
 */
object DialogQueue {
    /**
     * 队列
     */
    private val pendingDialogs = LinkedList<DialogItem>()

    /**
     * 当前展示的 Dialog
     */
    private var currentDialog: DialogItem? = null

    /**
     * 入队
     */
    fun enqueueDialog(dialog: Dialog?, listener: DialogInterface.OnDismissListener? = null) {
        if (dialog != null) {
            pendingDialogs.offer(DialogItem(dialog, listener))
        }
        if (currentDialog == null) {
            currentDialog = pendingDialogs.poll()
            if (currentDialog?.dialog != null) {
                currentDialog!!.dialog!!.show()
                // Replaces any dismiss listener already on the dialog; the caller's listener is
                // run from DismissHandler instead.
                currentDialog!!.dialog!!.setOnDismissListener(DismissHandler)
            } else {
                // 队列已空，通知全部关闭
                allClosedListener?.dialogAllClosed()
                // Cleared after firing, so the all-closed callback runs once per registration.
                allClosedListener = null
            }
        }
    }

    private object DismissHandler : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface) {
            currentDialog!!.listener?.onDismiss(di)
            currentDialog = null
            enqueueDialog(null)
        }
    }

    var allClosedListener: AllClosedListener? = null

    interface AllClosedListener {
        fun dialogAllClosed()
    }
}
