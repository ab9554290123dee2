/*
 * Plain RelativeLayout subclass with the code and XML-inflation constructors; it adds no behaviour
 * beyond RelativeLayout.
 */
package com.taldavex.magina.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 适配布局用的相对布局控件，尺寸由代码按设计单位设置（见 AutoLayoutUtil）
 */
public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context) {
        super(context);
    }

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
