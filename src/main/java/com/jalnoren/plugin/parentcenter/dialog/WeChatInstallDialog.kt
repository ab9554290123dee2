/*
 * Alert that asks the user to install WeChat; its only button just closes it, and entrance is
 * simply kept for callers to read.
 */
package com.jalnoren.plugin.parentcenter.dialog

import android.app.AlertDialog
import android.content.Context
import com.jalnoren.plugin.parentcenter.R

/**
 * 没有微信时提示安装；entrance 为打开小程序的入口（同 MiniProgramLauncher.openMiniProgram）
 */
class WeChatInstallDialog(context: Context, val entrance: Int) : AlertDialog(context) {

    init {
        setMessage(context.getString(R.string.pc_wechat_install))
        setButton(BUTTON_POSITIVE, context.getString(R.string.pc_ok)) { _, _ -> }
    }
}
