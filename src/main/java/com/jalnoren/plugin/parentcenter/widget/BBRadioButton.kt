package com.jalnoren.plugin.parentcenter.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton

/**
 * 家长中心的单选按钮
 */
class BBRadioButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioButton(context, attrs)
