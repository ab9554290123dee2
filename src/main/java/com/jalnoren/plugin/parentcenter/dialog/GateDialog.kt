/*
 * Confirmation shown before a download over mobile data; the confirm button calls
 * listener.confirm(), the close button calls listener.cancel(), and either button also closes the
 * dialog.
 */
package com.jalnoren.plugin.parentcenter.dialog

import android.content.Context
import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.plugin.parentcenter.listener.ConfirmDialogListener

/**
 * 移动数据下载前的确认
 */
class GateDialog(context: Context, listener: ConfirmDialogListener) :
    PromptDialog(context, R.string.pc_gate_message, R.string.pc_download, R.string.pc_cancel) {

    init {
        setOnConfirmClickListener { listener.confirm() }
        setOnCloseClickListener { listener.cancel() }
    }
}
