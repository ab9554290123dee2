/*
 * Converts design-unit sizes, margins, paddings and text sizes into pixels by multiplying by the
 * global scale ratio from AutoLayoutConfig and rounding. It then writes the results onto a view.
 * Each size method casts the view's current params to the parent type it names and creates
 * zero-sized params when none are set. It then reassigns them with setLayoutParams, which requests
 * a new layout. Every pixel value passes through roundToPixel, so all helpers round the same way.
 */
package com.taldavex.magina.autolayout.adapter;

import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldavex.magina.autolayout.AutoLayoutConfig;

public class AutoLayoutUtil {

    /**
     * 父控件为RelativeLayout
     */
    public static void setRelativeSize(View view, float width, float height) {
        // The cast requires RelativeLayout params; params of another type throw
        // ClassCastException.
        RelativeLayout.LayoutParams adapterView4RL = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (adapterView4RL == null) {
            Log.e("auto", "adapterView4RL null");
            // Fresh params start at 0×0, so a dimension passed as 0 stays 0 rather than wrapping
            // or matching its parent.
            adapterView4RL = new RelativeLayout.LayoutParams(0, 0);
        }
        float scaleRatio = AutoLayoutConfig.getScaleRatio();
        // A zero argument leaves the current width untouched, so width 0 cannot be set here. For
        // example, width 100 at ratio 1.5 gives 150 px.
        if (width != 0) {
            adapterView4RL.width = roundToPixel(width * scaleRatio);
        }
        if (height != 0) {
            adapterView4RL.height = roundToPixel(height * scaleRatio);
        }
        // Reassigning attaches freshly created params and makes the view request layout for
        // changed existing ones.
        view.setLayoutParams(adapterView4RL);
    }

    public static void setRelativeSizeAndMargin(View view, float width, float height, float marginLeft, float marginTop, float marginRight, float marginBottom) {
        RelativeLayout.LayoutParams adapterView4RL = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (adapterView4RL == null) {
            Log.e("auto", "adapterView4RL null");
            adapterView4RL = new RelativeLayout.LayoutParams(0, 0);
        }
        float scaleRatio = AutoLayoutConfig.getScaleRatio();
        if (width != 0) {
            adapterView4RL.width = roundToPixel(width * scaleRatio);
        }
        if (height != 0) {
            adapterView4RL.height = roundToPixel(height * scaleRatio);
        }
        // Margins have no zero check, so all four are always overwritten and 0 clears an existing
        // margin.
        adapterView4RL.setMargins(
                roundToPixel(marginLeft * scaleRatio),
                roundToPixel(marginTop * scaleRatio),
                roundToPixel(marginRight * scaleRatio),
                roundToPixel(marginBottom * scaleRatio));
        view.setLayoutParams(adapterView4RL);
    }

    public static void setLinearSize(View view, float width, float height) {
        // Follows the same flow as setRelativeSize for a LinearLayout parent, but logs nothing
        // when params are missing.
        LinearLayout.LayoutParams adapterView4LL = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (adapterView4LL == null) {
            adapterView4LL = new LinearLayout.LayoutParams(0, 0);
        }
        float scaleRatio = AutoLayoutConfig.getScaleRatio();
        if (width != 0) {
            adapterView4LL.width = roundToPixel(width * scaleRatio);
        }
        if (height != 0) {
            adapterView4LL.height = roundToPixel(height * scaleRatio);
        }
        view.setLayoutParams(adapterView4LL);
    }

    public static void setLinearSizeAndMargin(View view, float width, float height, float marginLeft, float marginTop, float marginRight, float marginBottom) {
        LinearLayout.LayoutParams adapterView4LL = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (adapterView4LL == null) {
            adapterView4LL = new LinearLayout.LayoutParams(0, 0);
        }
        float scaleRatio = AutoLayoutConfig.getScaleRatio();
        if (width != 0) {
            adapterView4LL.width = roundToPixel(width * scaleRatio);
        }
        if (height != 0) {
            adapterView4LL.height = roundToPixel(height * scaleRatio);
        }
        adapterView4LL.setMargins(
                roundToPixel(marginLeft * scaleRatio),
                roundToPixel(marginTop * scaleRatio),
                roundToPixel(marginRight * scaleRatio),
                roundToPixel(marginBottom * scaleRatio));
        view.setLayoutParams(adapterView4LL);
    }

    public static void setFrameSize(View view, float width, float height) {
        // Follows the same flow for a FrameLayout parent; the cast fails for params of any other
        // type.
        FrameLayout.LayoutParams adapterView4FL = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (adapterView4FL == null) {
            adapterView4FL = new FrameLayout.LayoutParams(0, 0);
        }
        float scaleRatio = AutoLayoutConfig.getScaleRatio();
        if (width != 0) {
            adapterView4FL.width = roundToPixel(width * scaleRatio);
        }
        if (height != 0) {
            adapterView4FL.height = roundToPixel(height * scaleRatio);
        }
        view.setLayoutParams(adapterView4FL);
    }

    public static void setFrameSizeAndMargin(View view, float width, float height, float marginLeft, float marginTop, float marginRight, float marginBottom) {
        FrameLayout.LayoutParams adapterView4FL = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (adapterView4FL == null) {
            adapterView4FL = new FrameLayout.LayoutParams(0, 0);
        }
        float scaleRatio = AutoLayoutConfig.getScaleRatio();
        if (width != 0) {
            adapterView4FL.width = roundToPixel(width * scaleRatio);
        }
        if (height != 0) {
            adapterView4FL.height = roundToPixel(height * scaleRatio);
        }
        adapterView4FL.setMargins(
                roundToPixel(marginLeft * scaleRatio),
                roundToPixel(marginTop * scaleRatio),
                roundToPixel(marginRight * scaleRatio),
                roundToPixel(marginBottom * scaleRatio));
        view.setLayoutParams(adapterView4FL);
    }

    // 设置字体大小
    public static void setTextSize(TextView view, int value) {
        float scaleRatio = AutoLayoutConfig.getScaleRatio();
        // The size is passed in px so the system does not scale it again by density or font scale.
        // For example, 28 at ratio 0.5 gives 14 px.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, roundToPixel(value * scaleRatio));
    }

    /**
     * 设置View内间距
     */
    public static void setPadding(View view, float left, float top, float right, float bottom) {
        // Each side is scaled and rounded separately. For example, 10.3 and 10.4 at ratio 1 both
        // become 10.
        view.setPadding(scaleToPixel(left), scaleToPixel(top), scaleToPixel(right), scaleToPixel(bottom));
    }

    /**
     * 为View添加RelativeLayout规则，布局参数为空时使用WRAP_CONTENT
     */
    public static void setRelativeRule(View view, int verb) {
        // Existing params keep their size. Only when none are set are wrap-content params created,
        // so the rule has an object to attach to.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // The rule is added with anchor RelativeLayout.TRUE, the form used by rules that take no
        // sibling id.
        layoutParams.addRule(verb, RelativeLayout.TRUE);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Scales without rounding for callers that need a float. For example, 3 at ratio 1.5 gives
     * 4.5.
     */
    public static float scaleInt(int value) {
        float scaleRatio = AutoLayoutConfig.getScaleRatio();
        return value * scaleRatio;
    }

    public static float scaleFloat(float value) {
        float scaleRatio = AutoLayoutConfig.getScaleRatio();
        return value * scaleRatio;
    }

    /**
     * Scales, then rounds: 3 at ratio 1.5 is 4.5, adding 0.5 makes 5.0, and the result is 5.
     */
    public static int scaleToPixel(float value) {
        float scaleRatio = AutoLayoutConfig.getScaleRatio();
        return roundToPixel(value * scaleRatio);
    }

    public static int roundToPixel(float value) {
        // Rounds half up by adding 0.5 and truncating toward zero. For negative input, truncation
        // still goes toward zero: -1.2 becomes -0.7, then 0.
        return (int) (value + 0.5f);
    }
}
