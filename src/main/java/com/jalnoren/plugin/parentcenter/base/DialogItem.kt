package com.jalnoren.plugin.parentcenter.base

import android.app.Dialog
import android.content.DialogInterface

/**
 * 排队的 Dialog 及其关闭回调
 */
class DialogItem(val dialog: Dialog?, val listener: DialogInterface.OnDismissListener?)
