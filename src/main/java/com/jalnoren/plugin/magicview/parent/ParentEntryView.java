/*
 * Turns an image view into the entry button for the parent center. The constructor hides it,
 * attaches a press handler and, on notched screens, offsets it by the notch size according to
 * orientation. show() reveals it and records a display event only when the config allows;
 * otherwise it hides it.
 */
package com.jalnoren.plugin.magicview.parent;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalnoren.plugin.magicview.common.MagicViewConfig;
import com.jalnoren.plugin.magicview.common.MagicViewEnvUtil;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.plugins.pao.UmPao;
import com.jalnoren.plugins.pao.VerifyPao;
import com.jalnoren.utils.NotchScreenUtil;
import com.taldavex.magina.autolayout.adapter.AutoLayoutUtil;

public class ParentEntryView {

    private ImageView imageView;
    private Context context;

    public ParentEntryView(ImageView imageView) {
        this.imageView = imageView;
        // 初始隐藏
        this.imageView.setVisibility(View.GONE);
        // The context comes from the view and is needed for the notch checks below.
        context = this.imageView.getContext();

        bindTouchListener();
        // 配置刘海屏
        if (NotchScreenUtil.hasNotch(context)) {
            // Landscape puts the notch margin in one margin slot and portrait in another. Any
            // other value adds no margin.
            if (MagicViewEnvUtil.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                AutoLayoutUtil.setRelativeSizeAndMargin(this.imageView, 0, 0, 0, 0, NotchScreenUtil.getNotchUnitSize(context), 0);
            } else if (MagicViewEnvUtil.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                AutoLayoutUtil.setRelativeSizeAndMargin(this.imageView, 0, 0, 0, NotchScreenUtil.getNotchUnitSize(context), 0, 0);
            }
        }
    }

    private void bindTouchListener() {
        this.imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every event, so this handler alone gives press feedback:
                // the view grows to 110% on down and returns to normal on up or cancel.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setScaleX(1.1f);
                    view.setScaleY(1.1f);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Only a completed press requests the parent-center ad, opens the verification
                    // step and records the tap; a cancelled gesture just restores the scale.
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                    BBAdSystemPao.requestParentCenterAd();
                    VerifyPao.showVerify(2, 8404, "家长中心");
                    UmPao.sendEventWithMap("22A85E02FCB8911F432EBF38FE4227C0", "欢迎页面", MagicViewEnvUtil.getAnalyticsLabel());
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                }
                return true;
            }
        });
    }

    public void show() {
        // Checked on every call, so a later show() hides the entry if the config no longer allows
        // it.
        if (!MagicViewConfig.shouldShowParentEntry()) {
            hide();
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        UmPao.sendEventWithMap("723EAF9CB939EC29E99B02742C3FD6B5", "欢迎页面", MagicViewEnvUtil.getAnalyticsLabel());
    }

    public void hide() {
        imageView.setVisibility(View.GONE);
    }

}
