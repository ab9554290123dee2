/*
 * Plain TextView subclass with the code and XML-inflation constructors; it adds no behaviour
 * beyond TextView.
 */
package com.taldavex.magina.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 适配布局用的文本控件，尺寸由代码按设计单位设置（见 AutoLayoutUtil）
 */
public class AutoTextView extends TextView {

    public AutoTextView(Context context) {
        super(context);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
