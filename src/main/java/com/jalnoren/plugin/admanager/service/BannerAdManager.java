/*
 * Shows and tracks banner ads per activity, keying state by the activity's toString(). showBanner
 * inflates a banner layout, asks the plugin found for the advertiser type to build the ad view,
 * and attaches the layout to the current activity. It also creates an optional own close icon and
 * a paid remove-ads button, kept hidden until shown. The class is the plugins' IBannerCallback:
 * create and exposure callbacks reveal the buttons and count a show, dismiss hides them, and error
 * removes the banner. It also measures how long the user stays away after a banner sends them out
 * of the app, through onLeaveApp and reportLeaveDuration. selectBannerAd and selectOpenScreenAd
 * pick the first config whose plugin accepts it.
 */
package com.jalnoren.plugin.admanager.service;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IBannerCallback;
import com.jalnoren.plugin.admanager.R;
import com.jalnoren.plugin.admanager.utils.AdStatReporter;
import com.jalnoren.plugin.admanager.utils.CloseButtonConfig;
import com.jalnoren.plugins.interfaces.IBanner;
import com.jalnoren.plugins.interfaces.IOpenScreen;
import com.jalnoren.plugins.pao.PayPao;
import com.jalnoren.plugins.pao.VerifyPao;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.ADUtil;
import com.jalnoren.utils.AnalysisStrUitl;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.PayUtil;
import com.jalnoren.utils.PluginUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UIUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: banner监听和层级管理
 */
public class BannerAdManager implements IBannerCallback {

    private BannerAdManager() {
    }

    private static final class Holder {
        private static final BannerAdManager instance = new BannerAdManager();
    }

    public static BannerAdManager getInstance() {
        return BannerAdManager.Holder.instance;
    }

    /**
     * 每个Activity对应的banner布局
     */
    private Map<String, RelativeLayout> bannerLayouts = new HashMap<>();
    /**
     * Paid remove-ads buttons per activity. createCloseButton creates them hidden,
     * showCloseButtons reveals them, and hideCloseButtons hides and drops them.
     */
    private Map<String, TextView> vipCloseViews = new HashMap<>();
    /**
     * Own close icons per activity, registered only when CloseButtonConfig enables them.
     */
    private Map<String, View> closeButtons = new HashMap<>();

    /**
     * 离开App时间
     */
    private long leaveAppTime = -1L;
    /**
     * 离开App时的广告名称
     */
    private String leaveAppName = null;

    /**
     * 广告展示次数
     */
    private int showCount = 0;


    /**
     * 上报离开App时长
     */
    public void reportLeaveDuration() {
        // Nothing to report unless onLeaveApp has set a time since the last report.
        if (leaveAppTime <= 0) {
            return;
        }
        // Both values are in seconds. For example, leaving at 1000 and returning at 1045 gives 45,
        // which AnalysisStrUitl formats for the event; a delta of 0 or less is not reported, but
        // the state is still cleared below.
        long deltaTime = System.currentTimeMillis() / 1000 - leaveAppTime;
        if (deltaTime > 0) {
            //有停留时间
            String deltaTimeStr = AnalysisStrUitl.getDuration4Analytics(deltaTime);
            if (!TextUtils.isEmpty(deltaTimeStr)) {
                //上报友盟
                if (!TextUtils.isEmpty(leaveAppName)) {
                    UmengAnalytics.get().sendEventWithMap("F322432A3C275B6CAC776F1409947B36", leaveAppName, deltaTimeStr, true);
                }
            }
        }
        // Cleared after every attempt, so a later return without a new leave is not reported
        // twice.
        leaveAppTime = -1L;
        leaveAppName = null;
    }

    /**
     * 关闭banner
     */
    public void removeBanner() {
        // The activity is read again inside the runnable, so the removal applies to whichever
        // activity is current when it runs on the UI thread.
        App.get().getCurAct().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = App.get().getCurAct();
                RelativeLayout relativeLayout = bannerLayouts.remove(activity.toString());
                // Also drops that activity's button entries, so the next showBanner for it builds
                // new ones.
                hideCloseButtons();
                if (relativeLayout != null) {
                    relativeLayout.setVisibility(View.GONE);
                    relativeLayout.removeAllViews();
                    relativeLayout.destroyDrawingCache();
                }
            }
        });
    }

    /**
     * 批量关闭banner
     */
    public void removeAllBanners() {
        App.get().getCurAct().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // hideCloseButtons only acts on the current activity; the button entries of the
                // other activities are dropped too, as their buttons went with their layouts.
                if (bannerLayouts.size() > 0) {
                    for (RelativeLayout relativeLayout : bannerLayouts.values()) {
                        hideCloseButtons();
                        if (relativeLayout != null) {
                            relativeLayout.setVisibility(View.GONE);
                            relativeLayout.removeAllViews();
                            relativeLayout.destroyDrawingCache();
                        }
                    }
                    // All three maps are emptied together, so no activity keeps a stale layout or
                    // button entry.
                    bannerLayouts.clear();
                    vipCloseViews.clear();
                    closeButtons.clear();
                }
            }
        });
    }

    /**
     * 预加载banner
     */
    public void preloadBanner(final AdConfigItemBean bean) {
        if (bean == null) {
            //数据异常
            LogUtil.ad("banner preload error:data error", 1);
            return;
        }
        LogUtil.ad("banner start preload:" + bean.getAdvertiserType() + " " + bean.getAdFormat(), 1);
        String bannerName = AdPluginList.getPluginName(bean.getAdvertiserType());
        IBanner iBanner = null;
        try {
            // A lookup that throws is treated the same as a plugin that is not present.
            iBanner = (IBanner) PluginUtil.INSTANCE.getPluginWithoutCheck(bannerName);
        } catch (Exception e) {
        }
        if (iBanner == null) {
            //插件没有接入
            LogUtil.ad("banner preload error:" + bannerName + " null", 1);
            return;
        }
        // The plugin must accept this config's ad format before preloading starts.
        if (!iBanner.checkBanner(bean)) {
            //不包含此布局
            LogUtil.ad("banner preload error: has not adformat = " + bean.getAdFormat(), 1);
            return;
        }
        final IBanner finalBanner = iBanner;
        // This class is passed as the callback, so the plugin's preload events come back to the
        // IBannerCallback methods below.
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                finalBanner.preloadBanner(bean, BannerAdManager.this);
            }
        });
    }

    /**
     * 展示banner
     *
     * @param bean      配置参数
     * @param showStyle 展示样式：1：表示固定左侧，2：表示固定中间
     */
    public void showBanner(final AdConfigItemBean bean, final int showStyle) {
        if (bean == null) {
            //数据为空
            LogUtil.ad("banner show error:data error", 1);
            AdStatReporter.recordBannerShowResult("展示异常(数据异常)");
            return;
        }
        LogUtil.ad("banner show:" + bean.getAdvertiserType() + " " + bean.getAdFormat(), 1);
        Activity activity = App.get().getCurAct();
        // Only an activity with no banner yet gets one; a repeat call for the same activity does
        // nothing and records no stat.
        RelativeLayout relativeLayout = bannerLayouts.get(activity.toString());
        if (relativeLayout == null) {
            //活动没有banner才处理
            String bannerName = AdPluginList.getPluginName(bean.getAdvertiserType());
            IBanner iBanner = null;
            try {
                iBanner = (IBanner) PluginUtil.INSTANCE.getPluginWithoutCheck(bannerName);
            } catch (Exception e) {
            }
            if (iBanner == null) {
                //插件没有接入
                LogUtil.ad("banner show error:" + bannerName + "=" + bean.getAdvertiserType(), 1);
                AdStatReporter.recordBannerShowResult("展示异常(" + bannerName + "=" + bean.getAdvertiserType() + ")");
                return;
            }
            TextView closeTextView = null;
            // The remove-ads button is built only when a pay plugin exists and payment is switched
            // on; otherwise closeTextView stays null and that slot stays empty.
            if (!PayPao.hasPayPlugin()) {
                //没有支付插件就不管是哪种类型都不展示
                LogUtil.ad("no show close button:no pay plugin", 1);
            } else if (PayUtil.INSTANCE.isPayOpen()) {
                //是否显示去广告按钮
                closeTextView = createCloseButton(showStyle);
            } else {
                LogUtil.ad("no show close button: switch off", 1);
            }
            // view_banner supplies three slots: the ad content, the remove-ads button and the own
            // close icon.
            relativeLayout = (RelativeLayout) View.inflate(App.get(), R.layout.view_banner, null);
            FrameLayout fl_content = relativeLayout.findViewById(R.id.admanager_fl_content);
            FrameLayout fl_vip_close = relativeLayout.findViewById(R.id.admanager_fl_vip_close);
            View iv_close = relativeLayout.findViewById(R.id.admanager_iv_close);
            //是否显示关闭按钮
            boolean showOurCloseButton = CloseButtonConfig.isCloseButtonEnabled();
            if (showOurCloseButton) {
                //展示关闭按钮
                LogUtil.ad("banner关闭按钮:开启", 1);
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengAnalytics.get().sendEvent("cc5d2f7ec6804f36b7c6f7bceb5c9f74", "click");
                        AiolosAnalytics.get().recordEvent("cc5d2f7ec6804f36b7c6f7bceb5c9f74", "click");
                        removeBanner();
                    }
                });
                closeButtons.put(activity.toString(), iv_close);
            } else {
                LogUtil.ad("banner关闭按钮:关闭", 1);
            }
            // The plugin builds the view with this class as its callback; a null view aborts
            // before anything is attached.
            View view = iBanner.createBannerView(bean, this);
            if (view == null) {
                //创建失败
                LogUtil.ad("banner can't create:" + bannerName, 1);
                AdStatReporter.recordBannerShowResult("创建失败(" + bannerName + "=" + bean.getAdvertiserType() + ")");
                return;
            }
            fl_content.addView(view);
            if (closeTextView != null) {
                //去广告按钮
                fl_vip_close.addView(closeTextView);
            }
            relativeLayout.bringToFront();
            // The layout is stored only after it is attached, so any early return above leaves the
            // activity free for another showBanner attempt.
            activity.addContentView(relativeLayout, ADUtil.getADLayoutParams(getBannerGravity(showStyle)));
            bannerLayouts.put(activity.toString(), relativeLayout);
            AdStatReporter.recordBannerShowResult("展示调用成功");
        }

    }

    /**
     * 获取banner的gravity
     *
     * @param showStyle 展示样式：1：表示固定左侧，2：表示固定中间
     */
    private int getBannerGravity(int showStyle) {
        // Style 2 is centred and style 1 is at the side. Any other value follows orientation:
        // portrait uses the side, landscape the centre. On a tablet the side position is also
        // TOP_CENTER, so style 1 and style 2 look the same there.
        if (showStyle == 2) {
            return getCenterGravity();
        } else if (showStyle == 1) {
            return getSideGravity();
        } else {
            return getDefaultGravity();
        }
    }

    /**
     * 获取banner的默认gravity（根据横竖屏和平板处理）
     */
    private int getDefaultGravity() {
        if (App.get().isScreenVertical) {
            return getSideGravity();
        } else {
            return getCenterGravity();
        }
    }

    /**
     * 获取Banner位于两侧的gravity
     */
    private int getSideGravity() {
        if (!UIUtil.isTablet()) {
            //手机都左上角
            return ADUtil.TOP_LEFT;
        } else {
            //平板都顶部中间
            return ADUtil.TOP_CENTER;
        }
    }

    /**
     * 获取Banner位于中间的gravity
     */
    private int getCenterGravity() {
        return ADUtil.TOP_CENTER;
    }

    /**
     * 创建去广告按钮
     *
     * @param showStyle 展示样式：1：表示固定左侧，2：表示固定中间
     */
    private TextView createCloseButton(final int showStyle) {
        // One button is reused per activity, and it starts GONE until showCloseButtons reveals it
        // on creation or exposure.
        Activity activity = App.get().getCurAct();
        TextView textView = vipCloseViews.get(activity.toString());
        if (textView == null) {
            //活动没有CloseButton才处理
            textView = new TextView(activity);
            textView.setVisibility(View.GONE);

            // The default size is 59×50 dp with the landscape icon and a 4 dp left margin. A
            // portrait-position banner on a phone narrows it to 43 dp, swaps the icon and drops
            // the margin.
            int height = UIUtil.dip2Px(50);
            int width = UIUtil.dip2Px(59);

            //默认样式
            UIUtil.drawBackgroundWithId(textView, R.mipmap.ic_close_ad);
            int paddingLeft = UIUtil.dip2Px(4);
            if (isVerticalPosition(showStyle) && !UIUtil.isTablet()) {
                //竖屏，非平板
                width = UIUtil.dip2Px(43);
                UIUtil.drawBackgroundWithId(textView, R.mipmap.ic_close_ad_v);
                paddingLeft = 0;
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.setMargins(paddingLeft, 0, 0, 0);
            textView.setLayoutParams(params);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengAnalytics.get().sendEvent("C5CE7DCB06DEE952B1B4F1789F8B1D55",
                            "关闭广告按钮点击");
                    AiolosAnalytics.get().recordEvent("C5CE7DCB06DEE952B1B4F1789F8B1D55",
                            "关闭广告按钮点击");
                    //弹出去广告的按钮
                    VerifyPao.showVerify(7, 8410, "付费去广告", showStyle);
                }
            });
            vipCloseViews.put(activity.toString(), textView);
        }
        return textView;
    }

    /**
     * 是否是竖屏位置的banner，用于显示不同的样式
     */
    private boolean isVerticalPosition(int showStyle) {
        //默认样式跟随屏幕方向
        if (showStyle == 0) {
            return App.get().isScreenVertical;
        } else {
            //固定左侧按竖屏样式处理
            return showStyle == 1;
        }
    }

    /* BANNER回调相关 START */

    @Override
    public void onRequest(String name) {
        //请求广告回调
        //友盟
        UmengAnalytics.get().sendEvent("D7FE6AF07740AD3C39DAC493D2860B8B", name, true);
    }

    @Override
    public void onLeaveApp(String name) {
        LogUtil.ad("banner onLeaveApp:" + name, 2);
        //友盟
        UmengAnalytics.get().sendEvent("2F69297A5EB448D6098785C5E3B21EEE", name, true);
        // Stored in seconds to match reportLeaveDuration; a second leave before a report
        // overwrites the first.
        leaveAppTime = System.currentTimeMillis() / 1000;
        leaveAppName = name;
    }

    @Override
    public void onCreate(String name) {
        LogUtil.ad("banner onCreate:" + name, 2);
        //友盟
        UmengAnalytics.get().sendEvent("B40747BD4C6A494184D36EA01965ECBC", name, true);
        // onCreate and onExposure each count one show, so a banner that reports both adds two to
        // showCount.
        saveShowRecord(name);
        showCloseButtons();
    }

    @Override
    public void onExposure(String name) {
        LogUtil.ad("banner onExposure:" + name, 2);
        //友盟
        UmengAnalytics.get().sendEvent("3926B044BE827306583B48073651E7A4", name, true);
        showCloseButtons();
        saveShowRecord(name);
    }

    @Override
    public void onExposureDG() {
        LogUtil.ad("banner onExposureDG", 2);
        // Reveals the buttons without counting a show or sending a Umeng event.
        showCloseButtons();
    }

    @Override
    public void onErrorDG(String errorMsg) {
        LogUtil.ad("banner onError: dg = " + errorMsg, 2);
    }

    /**
     * 保存展示记录
     */
    private void saveShowRecord(String name) {
        // Both values are overwritten on every show, so only the running count and the last ad
        // name are kept.
        showCount++;
        //更新本地记录
        SpUtil.putString("SDK_BANNER_SHOW_TIME", showCount + "");
        SpUtil.putString("SDK_BANNER_SHOW_NAME", name);
    }

    @Override
    public void onDismiss(String name) {
        LogUtil.ad("banner onDismiss:" + name, 2);
        // Only the buttons go; the layout stays in bannerLayouts, so showBanner still skips this
        // activity until removeBanner runs.
        hideCloseButtons();
    }

    @Override
    public void onClick(String name) {
        LogUtil.ad("banner onClick:" + name, 2);
        //友盟
        UmengAnalytics.get().sendEvent("473265EA7578AE86D5C4102D9DFB5473", name, true);
    }

    @Override
    public void onError(String name, String code) {
        LogUtil.ad("banner onError:" + name + " = " + code, 2);
        //友盟
        UmengAnalytics.get().sendEventWithMap("5AF0FDAD6B662F83584E89791B391B4C", name, code, true);

        // An error tears down the current activity's banner, which lets a later showBanner build a
        // new one.
        removeBanner();
    }

    /**
     * 显示关闭按钮
     */
    private void showCloseButtons() {
        // Acts only on the current activity, and sends the exposure events each time a button is
        // found, so repeated exposures are reported repeatedly.
        Activity activity = App.get().getCurAct();
        View closeButton = closeButtons.get(activity.toString());
        if (closeButton != null) {
            UmengAnalytics.get().sendEvent("cc5d2f7ec6804f36b7c6f7bceb5c9f74", "show");
            AiolosAnalytics.get().recordEvent("cc5d2f7ec6804f36b7c6f7bceb5c9f74", "show");
            closeButton.setVisibility(View.VISIBLE);
        }
        TextView textView = vipCloseViews.get(activity.toString());
        if (textView != null) {
            UmengAnalytics.get().sendEvent("C5CE7DCB06DEE952B1B4F1789F8B1D55",
                    "关闭广告按钮曝光");
            AiolosAnalytics.get().recordEvent("C5CE7DCB06DEE952B1B4F1789F8B1D55",
                    "关闭广告按钮曝光");
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏关闭按钮
     */
    private void hideCloseButtons() {
        Activity activity = App.get().getCurAct();
        // Entries are removed, not just hidden, so later exposure callbacks for the same layout
        // find no buttons to reveal.
        View closeButton = closeButtons.remove(activity.toString());
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
        TextView textView = vipCloseViews.remove(activity.toString());
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    /* BANNER回调相关 END */


    /**
     * 根据SDK配置挑选出一个合适的广告
     *
     * @param adConfigBeanList SDK配置列表
     * @return 符合要求的广告数据
     */
    public AdConfigItemBean selectBannerAd(List<AdConfigItemBean> adConfigBeanList) {
        // Scans in list order and returns the first non-null config whose plugin loads and accepts
        // it. A null list returns null, and no match logs the list size.
        if (adConfigBeanList == null) {
            LogUtil.ad("ad list null", 1);
            return null;
        }
        for (AdConfigItemBean data : adConfigBeanList) {
            if (data != null) {
                String pluginName = AdPluginList.getPluginName(data.getAdvertiserType());
                IBanner iBanner = null;
                try {
                    iBanner = (IBanner) PluginUtil.INSTANCE.getPluginWithoutCheck(pluginName);
                } catch (Exception e) {
                }
                if (iBanner != null) {
                    if (iBanner.checkBanner(data)) {
                        //找到合适的配置
                        return data;
                    }
                }
            }
        }
        LogUtil.ad("banner 无对应广告:" + adConfigBeanList.size(), 1);
        return null;
    }

    /**
     * 根据SDK配置挑选出一个合适的广告
     *
     * @param adConfigBeanList SDK配置列表
     * @return 符合要求的广告数据
     */
    public AdConfigItemBean selectOpenScreenAd(List<AdConfigItemBean> adConfigBeanList) {
        if (adConfigBeanList == null) {
            LogUtil.ad("ad list null", 1);
            return null;
        }
        // Same scan as selectBannerAd, but each plugin is cast to IOpenScreen and its checkBanner
        // decides.
        for (AdConfigItemBean data : adConfigBeanList) {
            if (data != null) {
                String pluginName = AdPluginList.getPluginName(data.getAdvertiserType());
                IOpenScreen iSplashAd = null;
                try {
                    iSplashAd = (IOpenScreen) PluginUtil.INSTANCE.getPluginWithoutCheck(pluginName);
                } catch (Exception e) {
                }
                if (iSplashAd != null) {
                    if (iSplashAd.checkBanner(data)) {
                        //找到合适的配置
                        return data;
                    }
                }
            }
        }
        LogUtil.ad("开屏 无对应广告:" + adConfigBeanList.size(), 1);
        return null;
    }

}
