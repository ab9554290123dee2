/*
 * Base prompt that shows a message from a string resource and two buttons whose clicks go to
 * optional View listeners, which can be set after construction.
 */
package com.jalnoren.plugin.parentcenter.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.View

/**
 * 提示框：一段文字与确定、关闭两个按钮，点任一按钮都会关闭
 */
open class PromptDialog(context: Context, message: Int, confirmText: Int, closeText: Int) : AlertDialog(context) {
    private var confirmListener: View.OnClickListener? = null
    private var closeListener: View.OnClickListener? = null

    init {
        setMessage(context.getString(message))
        // The listener is read when the click happens, so setting it later still works; it
        // receives the Button from getButton(which), and AlertDialog closes itself after either
        // click.
        setButton(BUTTON_POSITIVE, context.getString(confirmText)) { _, which -> confirmListener?.onClick(getButton(which)) }
        setButton(BUTTON_NEGATIVE, context.getString(closeText)) { _, which -> closeListener?.onClick(getButton(which)) }
    }

    fun setOnConfirmClickListener(listener: View.OnClickListener) {
        confirmListener = listener
    }

    fun setOnCloseClickListener(listener: View.OnClickListener) {
        closeListener = listener
    }
}
