package com.jalnoren.plugin.parentcenter.dialog

import android.content.Context
import com.jalnoren.plugin.parentcenter.R

/**
 * 已绑定小程序：提示打开小程序
 */
class BindSmallProgramDialog(context: Context) :
    PromptDialog(context, R.string.pc_small_program, R.string.pc_small_program_open, R.string.pc_close)
