/*
 * Serves banner and open-screen ads through the Baidu SDK. Banner views sit in a weak set, so
 * onResume and onPause can start and stop their refresh without keeping dropped views alive.
 * preloadOpenScreen requests the open-screen ad and holds it in splashAd until showOpenScreen uses
 * it. If show comes while the request is still out, the container and callback are parked in
 * pendingView and pendingCallback and filled when the response arrives. showSplash clears
 * splashAd, so each loaded ad is shown once.
 */
package com.jalnoren.plugin.baidumobads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.bumptech.glide.Glide;
import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IBannerCallback;
import com.jalnoren.interfaces.IPreloadOpenScreenCallback;
import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.plugin.baidumobads.banner.BannerAdView;
import com.jalnoren.plugin.baidumobads.banner.SplashAdView;
import com.jalnoren.plugins.interfaces.IBanner;
import com.jalnoren.plugins.interfaces.IOpenScreen;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 百度广告插件：原生 Banner（样式 7）与开屏（样式 1），Banner 随应用前后台开关刷新
 */
public class BaiduMobAdsPlugin extends BasePlugin implements IBanner, IOpenScreen {

    private static final String NAME = "百度";

    /**
     * Backed by a WeakHashMap, so a banner that nothing else references can be collected and then
     * drops out of the refresh loops.
     */
    private final Set<BannerAdView> banners = Collections.newSetFromMap(new WeakHashMap<BannerAdView, Boolean>());
    private NativeResponse splashAd;
    /** 开屏请求进行中；这时 showOpenScreen 拿到的容器等请求回来再填 */
    private boolean splashLoading;
    /**
     * Set by showOpenScreen while a request is in flight; the load or fail listener uses it and
     * then clears it.
     */
    private SplashAdView pendingView;
    private IShowOpenScreenCallback pendingCallback;

    @Override
    public boolean checkBanner(AdConfigItemBean bean) {
        // Both formats need an app id and a unit id; for example, format "7" with an empty unit id
        // is rejected.
        return ("7".equals(bean.getAdFormat()) || "1".equals(bean.getAdFormat()))
                && !TextUtils.isEmpty(bean.getAdAppId()) && !TextUtils.isEmpty(bean.getAdUnitId());
    }

    @Override
    public void preloadBanner(AdConfigItemBean bean, IBannerCallback callback) {
        // No ad is fetched here; only the app id is registered.
        AdView.setAppSid(App.get(), bean.getAdAppId());
    }

    @Override
    public View createBannerView(AdConfigItemBean bean, IBannerCallback callback) {
        // Built on the current activity and added to the weak set so lifecycle calls reach it.
        BannerAdView view = new BannerAdView(App.get().getCurAct(), bean.getAdAppId(), bean.getAdUnitId(), callback);
        banners.add(view);
        return view;
    }

    @Override
    public void onResume(Activity activity) {
        for (BannerAdView view : banners) {
            view.startRefresh();
        }
    }

    @Override
    public void onPause(Activity activity) {
        for (BannerAdView view : banners) {
            view.stopRefresh();
        }
    }

    @Override
    public void preloadOpenScreen(AdConfigItemBean bean, final IPreloadOpenScreenCallback callback) {
        // 已加载的广告留到展示
        if (splashAd != null) {
            return;
        }
        // The flag is set before the request, so a showOpenScreen that comes in between parks its
        // container instead of failing.
        splashLoading = true;
        callback.onRequest(NAME);
        AdView.setAppSid(App.get(), bean.getAdAppId());
        new BaiduNative(App.get(), bean.getAdUnitId(), new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> responses) {
                splashLoading = false;
                // Only the first response is used. A waiting container is filled at once, and
                // showSplash clears splashAd again right away.
                splashAd = responses.get(0);
                if (pendingView != null) {
                    showSplash(pendingView, pendingCallback);
                    pendingView = null;
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // The preload caller and any waiting show caller both receive the error, and the
                // waiting view is dropped.
                splashLoading = false;
                callback.onError(NAME, errorCode.toString());
                if (pendingView != null) {
                    pendingCallback.onError(NAME, errorCode.toString());
                    pendingView = null;
                }
            }
        }).makeRequest(new RequestParameters.Builder().downloadAppConfirmPolicy(1).build());
    }

    @Override
    public boolean isOpenScreenReady() {
        return splashAd != null;
    }

    /** 预加载的广告图片放进 container，带跳过倒计时；请求还没回来时先占下 container，回来再放；每个广告只展示一次 */
    @Override
    public void showOpenScreen(ViewGroup container, final IShowOpenScreenCallback callback) {
        // There are three cases: no ad and no request gives "not ready"; a request in flight parks
        // the view; a loaded ad is shown at once.
        if (splashAd == null && !splashLoading) {
            callback.onError(NAME, "not ready");
            return;
        }
        SplashAdView splashView = new SplashAdView(App.get(), container, callback);
        if (splashAd == null) {
            // A second call before the response replaces the parked view and callback, so only the
            // last container gets filled.
            pendingView = splashView;
            pendingCallback = callback;
            return;
        }
        showSplash(splashView, callback);
    }

    private void showSplash(SplashAdView splashView, final IShowOpenScreenCallback callback) {
        // The field is cleared before the ad is used, so a later show cannot reuse this response
        // and isOpenScreenReady turns false.
        final NativeResponse ad = splashAd;
        splashAd = null;
        ImageView image = new ImageView(App.get());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashView.getAdRootView().addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(App.get()).load(ad.getImageUrl()).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.handleClick(v);
                callback.onClick(NAME);
                // A click on an ad that does not download an app also counts as leaving the app;
                // download ads report only the click.
                if (!ad.isDownloadApp()) {
                    callback.onLeaveApp(NAME);
                }
            }
        });
        // The impression is recorded on the image once it is in the root view, before the
        // countdown starts.
        ad.recordImpression(image);
        callback.onCreate(NAME);
        splashView.startCountdown();
    }
}
