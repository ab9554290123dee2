package com.jalnoren.plugin.parentcenter.dialog

import android.content.Context
import com.jalnoren.plugin.parentcenter.R

/**
 * 未绑定小程序：提示去绑定
 */
class BindPromptDialog(context: Context) :
    PromptDialog(context, R.string.pc_bind_prompt, R.string.pc_bind_go, R.string.pc_close)
