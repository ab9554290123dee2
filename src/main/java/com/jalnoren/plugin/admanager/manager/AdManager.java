/*
 * Coordinates ad startup: init picks the international or domestic path, gets a token through
 * TokenManager, waits for the ad-plugin network check, then asks AdRequester for ad lists. The
 * singleton's fields are state shared by the async callbacks. requestAdList goes ahead only when
 * an encrypted token is present and both tokenReady and pluginsLoaded are set, so whichever of the
 * token callback or the plugin-check callback finishes last sends the request. Open-screen config
 * is rebuilt from SharedPreferences written by an earlier config load. Banner config starts from
 * AdConfigLoader.loadLocalConfig and is replaced by the remote load; showBanner and showOpenScreen
 * later read these fields.
 */
package com.jalnoren.plugin.admanager.manager;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.managers.AppAdManager;
import com.jalnoren.plugin.admanager.callback.AdConfigCallback;
import com.jalnoren.plugin.admanager.callback.AdListCallback;
import com.jalnoren.plugin.admanager.callback.BannerCallback;
import com.jalnoren.plugin.admanager.callback.TokenCallback;
import com.jalnoren.plugin.admanager.stat.AdStatReporter;
import com.jalnoren.plugin.admanager.service.AdConfigLoader;
import com.jalnoren.plugin.admanager.service.AdNetworkChecker;
import com.jalnoren.plugin.admanager.service.AdPluginList;
import com.jalnoren.plugin.admanager.service.AdRequester;
import com.jalnoren.plugin.admanager.service.BannerAdManager;
import com.jalnoren.plugin.admanager.service.OpenScreenManager;
import com.jalnoren.plugin.admanager.service.TokenManager;
import com.jalnoren.plugins.pao.AccountPao;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.ADUtil;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.PluginUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UIUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class AdManager {

    //需请求广告的条件
    private boolean configReady = false;
    /**
     * Set only by the two callbacks in preloadAdPlugins, on success and on failure alike, so a
     * failed check still opens the gate in requestAdList.
     */
    private boolean pluginsLoaded = false;
    /**
     * Set to true only in the token success callbacks; requestAdList needs it together with
     * pluginsLoaded.
     */
    private boolean tokenReady = false;

    //数据实体
    private AdConfigItemBean startupConfig;
    /**
     * First the locally loaded config from loadStartupAd, then replaced when the remote banner
     * list arrives; showThirdBanner shows whatever value is here when its task runs.
     */
    private AdConfigItemBean bannerConfig;
    /**
     * The three token values come from the latest TokenCallback success and are passed unchanged
     * to AdRequester on the domestic path; an empty encryptedToken stops requestAdList.
     */
    private String tokenKey;
    private String tokenData;
    private String encryptedToken;

    /**
     * Reached only through InstanceHolder, whose class initialisation creates the single instance
     * lazily on the first getInstance call.
     */
    private AdManager() {
    }

    public static AdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void reportLeaveDuration() {
        BannerAdManager.getInstance().reportLeaveDuration();
    }

    public void logPluginStatus() {
        // Runs only on test devices (testEquipmentLevel above 0); only plugins that PluginUtil
        // returns are listed, and a failed check() is logged on its own line as well.
        if (App.get().testEquipmentLevel > 0) {
            StringBuilder sbLog = new StringBuilder();
            sbLog.append("广告插件:");
            for (String pluginName : AdPluginList.getPluginNames()) {
                BasePlugin plugin = (BasePlugin) PluginUtil.INSTANCE.getPlugin(pluginName);
                if (plugin != null) {
                    sbLog.append(pluginName + ",");
                    if (!plugin.check()) {
                        LogUtil.ad(pluginName + " check error", 1);
                    }
                }
            }
            LogUtil.ad(sbLog.toString(), 1);
        }
    }

    /* ================================================== 初始化广告数据 ======= */

    public void init() {
        LogUtil.ad("adManager init", 3);
        if (ApkUtil.isInternationalApp()) {
            initInternational();
        } else {
            initDomestic();
        }
    }

    /**
     * TokenManager answers international builds synchronously, so both points get a token at once.
     * A point's list is sent by its token callback or by requestAdsAfterCheck, whichever runs once
     * pluginsLoaded is set. AppAdManager starts here directly, not after a token.
     */
    private void initInternational() {
        preloadAdPlugins();
        requestEncryptedData("19");
        requestEncryptedData("4");
        AppAdManager.get().startUp();
    }

    /**
     * loadStartupAd must run before requestBannerConfig, because it fills bannerConfig with the
     * local config that the offline and failure branches of requestBannerConfig preload.
     */
    private void initDomestic() {
        reportBannerShow();
        loadStartupAd();
        requestToken("0");
        preloadAdPlugins();
        requestBannerConfig();
    }


    /**
     * 上传上一次未上传的Banner展示
     */
    private void reportBannerShow() {
        String duration = SpUtil.getString("SDK_BANNER_SHOW_TIME", "");
        String type = SpUtil.getString("SDK_BANNER_SHOW_NAME", "");
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(duration)) {
            UmengAnalytics.get().sendEventWithMap("D2E0FBED3468F252108892236016D836", type, duration, true);
            // The stored name and duration are sent only when both exist and are then removed, so
            // each stored show is reported once.
            SpUtil.removeKeys("SDK_BANNER_SHOW_TIME", "SDK_BANNER_SHOW_NAME");
        }
    }

    /**
     * 预加载开屏广告
     */
    private void loadStartupAd() {
        bannerConfig = AdConfigLoader.loadLocalConfig();

        // These keys are written by onStartupSuccess on an earlier run. The defaults ("0" and
        // empty strings) mean startupConfig is never null after this method, even on a first
        // launch.
        String advertiserType = SpUtil.getString("SU_AT", "0");
        String adFormat = SpUtil.getString("SU_AF", "");
        String adAppId = SpUtil.getString("SU_AI", "");
        String adUnitId = SpUtil.getString("SU_UI", "");
        startupConfig = new AdConfigItemBean(advertiserType, adFormat, adAppId, adUnitId);

        // configReady is left false only when a preload is started (network up, network type
        // accepted, switch not "0"). Every other case sets it to true, and isStartupAdReady uses
        // that. Example: a stored switch of "0" reports "开关关闭", sets configReady, and the ad is
        // never ready.
        if (!ApkUtil.isDomesticChannelInternationalApp()) {
            if (NetUtil.isNetActive()) {
                if (ADUtil.isRightNet4ThirdAd()) {
                    if (!"0".equals(SpUtil.getString("thirdad_startup_state", App.get().mDefaultStartupState))) {
                        OpenScreenManager.getInstance().preloadOpenScreen(startupConfig);
                        return;
                    } else {
                        AdStatReporter.reportOpenScreen(startupConfig, "开关关闭");
                    }
                } else {
                    AdStatReporter.reportOpenScreen(startupConfig, "网络不匹配");
                }
            } else {
                AdStatReporter.reportOpenScreen(startupConfig, "无网络");
            }
        }
        configReady = true;
    }


    /* ================================================== 请求 token ======= */

    private void requestToken(final String showPoint) {
        LogUtil.t("requestToken = " + showPoint);
        // Offline, no token is requested and nothing here retries later.
        if (!NetUtil.isNetActive()) {
            return;
        }
        TokenManager.getInstance().requestToken(new TokenCallback() {
            @Override
            public void onSuccess(String encryToken, String tokenKey, String data) {
                AdManager.this.encryptedToken = encryToken;
                AdManager.this.tokenKey = tokenKey;
                AdManager.this.tokenData = data;
                tokenReady = true;
                // International builds list the requested point; domestic builds always list point
                // "0", even when the token was re-fetched for another point through onRetry.
                if (ApkUtil.isInternationalApp()) {
                    requestAdList(showPoint);
                } else {
                    requestAdList("0");
                }
                // Runs on every successful token in this path, retries included.
                AppAdManager.get().startUp();
            }

            @Override
            public void onFail(String message) {
                LogUtil.t("requestEnDate fail:" + message);
            }
        }, showPoint);
    }

    /**
     * Unlike requestToken, this skips the network check and does not start AppAdManager, and it
     * always lists its own point.
     */
    private void requestEncryptedData(final String showPoint) {
        TokenManager.getInstance().requestToken(new TokenCallback() {
            @Override
            public void onSuccess(String encryToken, String tokenKey, String data) {
                AdManager.this.encryptedToken = encryToken;
                AdManager.this.tokenKey = tokenKey;
                AdManager.this.tokenData = data;
                tokenReady = true;
                requestAdList(showPoint);
            }

            @Override
            public void onFail(String message) {
                LogUtil.t("requestEnDate fail:" + message);
            }
        }, showPoint);
    }




    /* ================================================== 请求广告点位 ======= */

    public void requestAdList(String point) {
        LogUtil.t("requestAdList:" + tokenReady + "=" + pluginsLoaded);
        LogUtil.t("requestAdList type = :" + point);
        // Before any token success encryptedToken is null and nothing is requested; the
        // international token "jalnoren" always passes this check.
        if (TextUtils.isEmpty(encryptedToken)) {
            return;
        }
        if (tokenReady && pluginsLoaded) {
            LogUtil.t("requestAdList: 22222");
            if (ApkUtil.isInternationalApp()) {
                requestAdListInternational(point);
            } else {
                requestAdListDomestic(point);
            }
        }
    }

    /*----------------- 请求国际版广告点位 -----*/


    private void requestAdListInternational(String point) {
        // Only the point is sent; the international path does not pass token values.
        AdRequester.getInstance().requestGoogleAdList(point);
    }


    /*----------------- 请求国测广告点位 -----*/


    private void requestAdListDomestic(final String point) {
        AdRequester.getInstance().requestAdList(point, tokenData, encryptedToken, tokenKey
                , new AdListCallback() {
                    @Override
                    public void onRetry() {
                        // A retry fetches the token again, and its success lists point "0" on
                        // domestic builds.
                        requestToken(point);
                    }
                });
    }


    /* ================================================== 请求广告配置 ======= */

    /**
     * 预加载第三方平台插件
     */
    private void preloadAdPlugins() {
        // Offline, pluginsLoaded stays false, so no ad list is requested for the rest of this run.
        if (!NetUtil.isNetActive()) {
            return;
        }
        AdNetworkChecker.getInstance().checkNetwork(new BannerCallback() {
            @Override
            public void onComplete() {
                pluginsLoaded = true;
                requestAdsAfterCheck();
            }

            @Override
            public void onFail(String errorMsg) {
                pluginsLoaded = true;
                requestAdsAfterCheck();
            }
        });
    }

    private void requestAdsAfterCheck() {
        // International builds list points "4" and "19"; domestic builds list only "0".
        if (ApkUtil.isInternationalApp()) {
            requestAdList("4");
            requestAdList("19");
        } else {
            requestAdList("0");
        }
    }

    private void requestBannerConfig() {
        LogUtil.t("requestAdConfig 111");
        if (ApkUtil.isInternationalApp()) {
            return;
        }
        LogUtil.t("requestAdConfig 222");
        // Offline, the locally loaded bannerConfig is preloaded so a banner can still be shown,
        // and the reason is reported.
        if (!NetUtil.isNetActive()) {
            LogUtil.ad("parseBannerFail:no net", 2);
            BannerAdManager.getInstance().preloadBanner(bannerConfig);
            AdStatReporter.reportDomesticBanner("无网络");
            return;
        }

        AdConfigLoader.getInstance().loadAdConfig(new AdConfigCallback() {
            @Override
            public void onStartupSuccess(List<AdConfigItemBean> list) {
                LogUtil.ad("parseStartUpSuccess", 2);
                AdConfigItemBean selectedItem = BannerAdManager.getInstance().selectOpenScreenAd(list);
                // The choice is only saved for the next launch, because startupConfig was already
                // built in loadStartupAd. With no choice the keys are cleared, so the next launch
                // falls back to advertiser type "0" and empty ids.
                if (selectedItem == null) {
                    SpUtil.remove("SU_AT");
                    SpUtil.remove("SU_AF");
                    SpUtil.remove("SU_AI");
                    SpUtil.remove("SU_UI");
                } else {
                    SpUtil.putString("SU_AT", selectedItem.getAdvertiserType());
                    SpUtil.putString("SU_AF", selectedItem.getAdFormat());
                    SpUtil.putString("SU_AI", selectedItem.getAdAppId());
                    SpUtil.putString("SU_UI", selectedItem.getAdUnitId());
                }
            }

            @Override
            public void onBannerSuccess(List<AdConfigItemBean> list) {
                LogUtil.ad("parseBannerSuccess", 2);
                bannerConfig = BannerAdManager.getInstance().selectBannerAd(list);
                BannerAdManager.getInstance().preloadBanner(bannerConfig);
                // Reports the list size as text, e.g. three items give "3"; a null list gives
                // "数据为空".
                AdStatReporter.reportDomesticBanner(list == null ? "数据为空" : list.size() + "");
            }

            @Override
            public void onBannerFail(String error) {
                LogUtil.ad("parseBannerFail:" + error, 2);
                BannerAdManager.getInstance().preloadBanner(bannerConfig);
                AdStatReporter.reportDomesticBanner("请求失败");
            }
        });
    }



    /* ================================================== 显示 Banner ======= */

    public boolean showBanner(final int location) {
        // Returns true on every branch, including those that show nothing.
        if (ApkUtil.isInternationalApp()) {
            LogUtil.ad("International App do not display banner", 1);
        } else if (ApkUtil.isDomesticChannelInternationalApp()) {
            LogUtil.ad("non-chinese do not display banner", 1);
        } else {
            //展示国测/第三方Banner广告
            showBannerByType(location);
        }
        return true;
    }

    //根据广告数据选择国测或第三方Banner广告
    private void showBannerByType(final int location) {
        // Checked in order: paid account, network, then the stored ad data for point "17". Each
        // refusal is reported with its reason.
        if (AccountPao.isPaid()) {
            LogUtil.ad("show banner error:has been paid", 1);
            AdStatReporter.reportShowDomesticBannerFail("已付费");
            return;
        }
        if (!NetUtil.isNetActive()) {
            LogUtil.ad("show banner error:no network", 1);
            AdStatReporter.reportShowDomesticBannerFail("无网络");
            return;
        }
        String adData = BBAdSystemPao.getADData("17");
        if (!TextUtils.isEmpty(adData)) {
            try {
                ADMediaBean adMediaBean = new Gson().fromJson(adData, ADMediaBean.class);
                LogUtil.t("showDomesticBanner:" + adData);
                // The parsed ad type decides between the domestic and the third-party banner;
                // malformed JSON or empty data falls back to the third-party banner.
                if (ADUtil.isAd(adMediaBean.getAdType())) {
                    showDomesticBanner(location);
                } else {
                    showThirdBanner(location);
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                showThirdBanner(location);
            }
        } else {
            showThirdBanner(location);
        }
    }

    private void showDomesticBanner(final int location) {
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                // Uses a fixed config ("99", "7") rather than bannerConfig.
                BannerAdManager.getInstance().showBanner(new AdConfigItemBean("99", "7"), location);
            }
        });
    }

    private void showThirdBanner(final int location) {
        if (!ADUtil.isRightNet4ThirdAd()) {
            LogUtil.ad("banner show error:net no match", 1);
            AdStatReporter.reportShowDomesticBannerFail("网络不匹配");
        } else if (!App.get().METADATA.getBoolean("NO_BANNER_STATE") && !ADUtil.isThirdBannerOpen()) {
            LogUtil.ad("banner show error:banner switch off", 1);
            AdStatReporter.reportShowDomesticBannerFail("开关关闭");
        } else {
            UIUtil.postTaskSafely(new Runnable() {
                @Override
                public void run() {
                    BannerAdManager.getInstance().showBanner(bannerConfig, location);
                }
            });
        }
    }




    /* ================================================== 开屏广告 ======= */

    /**
     * @return 开屏展示广告是否准备好了
     */
    public boolean isStartupAdReady() {
        // Null until loadStartupAd runs; the international init never calls it, so this returns
        // false there.
        if (startupConfig == null) {
            return false;
        }
        // Asks OpenScreenManager only when loadStartupAd started a preload (configReady false).
        // The conditions are checked again because they may have changed since then; e.g. losing
        // the network after the preload reports "无网络" and returns false.
        if (!ApkUtil.isDomesticChannelInternationalApp() && !configReady) {
            if (NetUtil.isNetActive()) {
                if (ADUtil.isRightNet4ThirdAd()) {
                    if (!"0".equals(SpUtil.getString("thirdad_startup_state", App.get().mDefaultStartupState))) {
                        return OpenScreenManager.getInstance().isOpenScreenReady(startupConfig.getAdvertiserType());
                    } else {
                        AdStatReporter.reportOpenScreen(startupConfig, "开关关闭");
                    }
                } else {
                    AdStatReporter.reportOpenScreen(startupConfig, "网络不匹配");
                }
            } else {
                AdStatReporter.reportOpenScreen(startupConfig, "无网络");
            }
        }
        return false;
    }


    /**
     * 展示实际开屏广告
     */
    public void showOpenScreen(ViewGroup viewGroup, IShowOpenScreenCallback callback) {
        // Does nothing when startupConfig is null.
        if (startupConfig != null) {
            OpenScreenManager.getInstance().showOpenScreen(startupConfig.getAdvertiserType(), viewGroup, callback);
        }
    }

    /**
     * Holder
     */
    private static final class InstanceHolder {
        private static final AdManager INSTANCE = new AdManager();
    }
}
