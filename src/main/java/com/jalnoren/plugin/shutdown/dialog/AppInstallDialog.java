/*
 * Exit dialog that promotes one app, which is either downloaded but not yet installed or already
 * installed, depending on the bean's ad type. The nested Builder picks a portrait or landscape
 * layout and shows the bean's local image as the icon. It starts the finger animation with its
 * sound, wires four buttons and records a show count before returning the dialog. The icon area
 * and the play button both go to handleClick, which installs, launches or shows a toast. Each
 * button sends a click event labelled with its own name and the app key, and show() adds a show
 * event after the base class reports load time.
 */
package com.jalnoren.plugin.shutdown.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnoren.app.App;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.plugin.shutdown.R;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.PathUtil;
import com.jalnoren.utils.SDCardUtil;
import com.jalnoren.utils.SoundUtil;
import com.jalnoren.utils.ToastUtil;
import com.jalnoren.utils.UIUtil;

/**
 * 描述：应用安装退屏
 */

public class AppInstallDialog extends BaseExitDialog {
    /**
     * Ad being promoted. The Builder sets it right after construction, and every click and
     * analytics path reads it, so these paths rely on the dialog coming from Builder.build.
     */
    private ADMediaBean adBean;

    AppInstallDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        super.show();
        // Sent after the base show, so the load-time report goes out first. The label depends on
        // whether the ad type is "uninstall".
        sendShowEvent();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The bean is dereferenced at once for its image path and later for its key and type, so
         * it must be non-null.
         */
        public AppInstallDialog build(final ADMediaBean bean) {
            final AppInstallDialog dialog = new AppInstallDialog(context, R.style.Dialog);
            dialog.adBean = bean;

            if (App.get().isScreenVertical) {
                dialog.setContentView(R.layout.dialog_exit_apk_portrait);
            } else {
                dialog.setContentView(R.layout.dialog_exit_apk_landscape);
            }

            RelativeLayout rlClick = dialog.findViewById(R.id.rl_click);
            rlClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.t("clickLayout");
                    dialog.sendClickEvent("图标");
                    dialog.handleClick();
                }
            });
            UIUtil.drawWithDrawable(dialog.findViewById(R.id.iv_icon),
                    Drawable.createFromPath(bean.getLocalImagePath()));

            setupGuideFingers(dialog);
            dialog.findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.sendClickEvent("关闭");
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.iv_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.sendClickEvent("退出");
                    BaseExitDialog.exitGame();
                }
            });
            dialog.findViewById(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.sendClickEvent("马上玩");
                    dialog.handleClick();
                }
            });
            // Written at build time rather than in show(), so a dialog that is built but never
            // shown still adds to the count. It uses the same "2" tag as the black-list call that
            // follows.
            dialog.recordShowNum(bean);
            // 内推黑名单处理
            BBAdSystemPao.handleLocalApkBlackListData("2");
            return dialog;
        }

        /**
         * The cast needs the layout to give iv_guide_fingers an AnimationDrawable. The animation
         * and the sound both start while building, before show() is called.
         */
        private void setupGuideFingers(AppInstallDialog dialog) {
            ImageView ivGuideFingers = dialog.findViewById(R.id.iv_guide_fingers);
            ivGuideFingers.setVisibility(View.VISIBLE);
            ((AnimationDrawable) ivGuideFingers.getDrawable()).start();
            SoundUtil.get().playEffect(R.raw.zmtpy_tp);
        }
    }

    private void recordShowNum(ADMediaBean bean) {
        BBAdSystemPao.writeLocalApkShowNum("2", bean.getAppKey(), bean.getAdType());
    }

    /**
     * For the "uninstall" ad type the package may still need installing, so it goes through
     * installOrLaunch. Every other type is treated as installed and is only launched.
     */
    private void handleClick() {
        LogUtil.e("点击");
        if (TextUtils.equals("uninstall", adBean.getAdType())) {
            installOrLaunch();
        } else {
            launchInstalledApp();
        }
    }

    /**
     * 安装包存在且完整则安装，
     * 否则已安装则启动，
     * 都不满足时提示文件已被删除
     */
    private void installOrLaunch() {
        String appKey = adBean.getAppKey();
        // Expected local path of the app's package file, derived from the app key.
        String destFileName = PathUtil.getApkPath(appKey);
        if (SDCardUtil.checkFileExist(destFileName) && ApkUtil.apkIsComplete(destFileName)) {
            ApkUtil.installApkWithInfo(appKey, "103|" + appKey);
        } else if (ApkUtil.isInstalled(appKey)) {
            ApkUtil.launchApp(appKey, false);
        } else {
            ToastUtil.toastShort("该文件已被删除,请重新下载");
        }
    }

    private void launchInstalledApp() {
        String packageName = adBean.getAppKey();
        // The app key is used as the package name here. If the app is no longer installed, a toast
        // asks the user to reinstall instead of launching.
        if (ApkUtil.isInstalled(packageName)) {
            ApkUtil.launchApp(packageName, false);
        } else {
            ToastUtil.toastShort("该产品已被卸载,请重新安装");
        }
    }

    private void sendShowEvent() {
        String showEvent;
        if (TextUtils.equals("uninstall", adBean.getAdType())) {
            showEvent = "下载未安装";
        } else {
            showEvent = "已安装";
        }
        UmengAnalytics.get().sendEventWithMap("6CD9C8F581C7612D7AD3DC5A2E20C21F", showEvent, adBean.getAppKey());
    }

    private void sendClickEvent(String clickEvent) {
        // All buttons share this one event id. The label passed in tells which button was pressed,
        // and it is paired with the app key.
        UmengAnalytics.get().sendEventWithMap("B13DDAFC52A4F2251BB268808CDB17F0", clickEvent, adBean.getAppKey());
    }

}
