/*
 * Exit dialog that shows a promotional image leading to a download link. The Builder picks a
 * portrait or landscape layout, then sizes and starts the finger animation. It loads the image
 * either as a GIF through Glide or as a bitmap from assets or a file path. It also records show
 * time and sends exit analytics before returning. Tapping the image, or the play button that
 * forwards to it, runs onAdClicked. On WiFi that opens the link and closes the dialog; otherwise
 * it shows a no-WiFi toast.
 */
package com.jalnoren.plugin.shutdown.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnoren.app.App;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.managers.DeviceInfoManager;
import com.jalnoren.plugin.shutdown.R;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.ADUtil;
import com.jalnoren.utils.BitmapUtil;
import com.jalnoren.utils.MarketUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.SoundUtil;
import com.jalnoren.utils.ToastUtil;
import com.jalnoren.utils.UIUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 描述：推广退屏
 */

public class MediaAdDialog extends BaseExitDialog {
    MediaAdDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The bean and its local image path are dereferenced right away, so neither may be null.
         */
        public MediaAdDialog build(final ADMediaBean bean) {
            final MediaAdDialog dialog = new MediaAdDialog(context, R.style.Dialog);
            if (App.get().isScreenVertical) {
                dialog.setContentView(R.layout.dialog_exit_media_portrait);
            } else {
                dialog.setContentView(R.layout.dialog_exit_media_landscape);
            }

            setupGuideFingers(dialog);

            final ImageView ivPic = dialog.findViewById(R.id.iv_pic);

            // The check is case-sensitive, so only a path ending in lowercase ".gif" goes to Glide
            // to animate. For example, "a.GIF" takes the static loader.
            if (bean.getLocalImagePath().endsWith(".gif")) {
                loadGifAd(ivPic, bean);
            } else {
                loadStaticAd(ivPic, bean);
            }
            ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.onAdClicked(bean);
                }
            });

            // Show time and local ad data are handled at build time, not in show().
            recordShowTime(bean);
            BBAdSystemPao.handleLocalData("2");

            sendExitEvents(bean);

            dialog.findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.iv_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseExitDialog.exitGame();
                }
            });
            dialog.findViewById(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The play button reuses the image's listener, so both buttons share the WiFi
                    // check and the analytics.
                    ivPic.performClick();
                }
            });
            return dialog;
        }

        private void setupGuideFingers(MediaAdDialog dialog) {
            ImageView ivGuideFingers = dialog.findViewById(R.id.iv_guide_fingers);
            // This cast requires the view's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivGuideFingers.getLayoutParams();
            if (App.get().isScreenVertical) {
                // Sizes are given in dp and converted to pixels: 70x75 in portrait and 98x106 in
                // landscape.
                layoutParams.width = UIUtil.dip2Px(70);
                layoutParams.height = UIUtil.dip2Px(75);
            } else {
                layoutParams.width = UIUtil.dip2Px(98);
                layoutParams.height = UIUtil.dip2Px(106);
            }
            ivGuideFingers.setLayoutParams(layoutParams);
            ivGuideFingers.setVisibility(View.VISIBLE);
            ((AnimationDrawable) ivGuideFingers.getDrawable()).start();
            SoundUtil.get().playEffect(R.raw.zmtpy_tp);
        }

        private void sendExitEvents(ADMediaBean bean) {
            // Default ads get an extra exit event whose value joins the network state and the
            // installed-app string with an underscore.
            if (ADUtil.isDefaultAd(bean.getAdType())) {
                // 默认广告“退屏”埋点
                String netState = NetUtil.getNetString();
                String installedStr = DeviceInfoManager.get().isOnlyOneJalnorenAppStr();
                UmengAnalytics.get().sendEventWithMap("2FC9476BFA62A16B52704E7D581EFE96", "退屏", netState + "_" + installedStr);
            }
            UmengAnalytics.get().sendEvent4Aiolos("A817D6AF-E01B-F37E-6CD5-462CC746AC2A", bean.getAppKey(), "");
            // The event id depends on the download-market check; onAdClicked splits its click
            // event the same way.
            if (MarketUtil.checkDownloadMarket()) {
                ADUtil.sendUmeng4AdInfo("7464067C453F12E0326493C4F7D37F40", bean.getAdInfo());
            } else {
                ADUtil.sendUmeng4AdInfo("1ec6579cd39048719bab649e3dfd2e93", bean.getAdInfo());
            }
        }

        private void loadGifAd(ImageView ivPic, ADMediaBean bean) {
            ivPic.setScaleType(ImageView.ScaleType.FIT_XY);

            // SOURCE makes Glide cache the original source data on disk rather than resized
            // results.
            Glide.with(App.get())
                    .load(bean.getLocalImagePath())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(ivPic);
        }

        private void loadStaticAd(ImageView ivPic, ADMediaBean bean) {
            // Paths beginning with "res/" are read from the app's assets; any other path is read
            // from the file system.
            UIUtil.drawWithDrawable(ivPic, bean.getLocalImagePath().startsWith("res/") ?
                    BitmapUtil.getBitmapFromAssets(bean.getLocalImagePath()) :
                    BitmapUtil.getBitmapFromPath(bean.getLocalImagePath()));
        }

        private void recordShowTime(ADMediaBean bean) {
            // Show time is written only when the show count, ident and update time are all
            // non-empty; otherwise recording is skipped without notice.
            if (isAdDataInvalid(bean)) {
                return;
            }
            // The key is "selfad_2_" plus the ident; for example, ident "15" gives "selfad_2_15".
            BBAdSystemPao.writeShowTime("selfad_2_" + bean.getIdent(), bean.getUpdateTime(), bean.getShowNum());
        }

        private boolean isAdDataInvalid(ADMediaBean bean) {
            return bean == null || TextUtils.isEmpty(bean.getShowNum()) || TextUtils.isEmpty(bean.getIdent()) || TextUtils.isEmpty(bean.getUpdateTime());
        }
    }

    private void onAdClicked(ADMediaBean bean) {
        // Without active WiFi a click only shows a toast: no analytics are sent and nothing opens.
        if (NetUtil.isWiFiActive()) {
            if (MarketUtil.checkDownloadMarket()) {
                ADUtil.sendUmeng4AdInfo("9614012520C7DF0539FA9A8335BE7F31", bean.getAdInfo());
            } else {
                ADUtil.sendUmeng4AdInfo("a987a02a4d1f484d822ce6ddd59b39f9", bean.getAdInfo());
            }
            UmengAnalytics.get().sendEvent4Aiolos("AF4B3591-FEDA-6467-85DB-53DA7A0AC756", bean.getAppKey(), "");

            // 跳转下载
            MarketUtil.openLink(bean.getAppLink(), bean.getAppKey(), bean.getAppName(), bean.getAdInfo(), 1);
            // When the market check passes, the dialog closes through dismissSilently, which sends
            // a different animation name than dismiss.
            if (MarketUtil.checkDownloadMarket()) {
                dismissSilently();
            } else {
                dismiss();
            }
        } else {
            ToastUtil.toastShort(UIUtil.getString(R.string.no_wifi_tips));
        }
    }
}
