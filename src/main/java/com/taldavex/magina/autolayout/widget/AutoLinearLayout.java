/*
 * Plain LinearLayout subclass with the code and XML-inflation constructors; it adds no behaviour
 * beyond LinearLayout.
 */
package com.taldavex.magina.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 适配布局用的线性布局控件，尺寸由代码按设计单位设置（见 AutoLayoutUtil）
 */
public class AutoLinearLayout extends LinearLayout {

    public AutoLinearLayout(Context context) {
        super(context);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
