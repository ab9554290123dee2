/*
 * Routes ad data to per-point AdStrategy objects keyed by point id strings and exposes their
 * output. onHandleData dispatches server entries by type, handleLocalData falls back to the cache,
 * and getADData returns a strategy's ad JSON or else its recommend JSON. As an IBanner, this class
 * builds an image banner from point "17" data; a click opens the ad link, and request, create,
 * click and leave events go to the callback.
 */
package com.jalnoren.plugin.babybusad;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.bean.JsonInfoBean;
import com.jalnoren.interfaces.IBannerCallback;
import com.jalnoren.managers.AppAdManager;
import com.jalnoren.plugin.babybusad.ad.loader.AdStrategy;
import com.jalnoren.plugin.babybusad.ad.loader.BannerAdStrategy;
import com.jalnoren.plugin.babybusad.ad.loader.CornerAdLoader;
import com.jalnoren.plugin.babybusad.ad.loader.InfixAdStrategy;
import com.jalnoren.plugin.babybusad.ad.loader.MvPasterAdStrategy;
import com.jalnoren.plugin.babybusad.ad.loader.MvRecommendAdStrategy;
import com.jalnoren.plugin.babybusad.ad.loader.ProductAdLoader;
import com.jalnoren.plugin.babybusad.ad.loader.SelfImageAdStrategy;
import com.jalnoren.plugin.babybusad.ad.loader.WelfareBannerLoader;
import com.jalnoren.plugin.babybusad.bean.ADJsonBean;
import com.jalnoren.plugins.interfaces.IBanner;
import com.jalnoren.utils.ADUtil;
import com.jalnoren.utils.BitmapUtil;
import com.jalnoren.utils.IntegerUtil;
import com.jalnoren.utils.MarketUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 自有广告系统插件：每个点位一个加载策略；也是自有 Banner（广告商 99）的提供者
 */
public class BBAdSystemPlugin extends BasePlugin implements IBanner {

    /**
     * Name passed with every IBannerCallback event from this banner source.
     */
    private static final String BANNER_NAME = "自有banner";

    /**
     * A LinkedHashMap keeps registration order, so handleLocalData("0") visits strategies in
     * constructor order.
     */
    private final Map<String, AdStrategy> strategies = new LinkedHashMap<>();

    public BBAdSystemPlugin() {
        // Point ids are map keys, so a second strategy under the same id would replace the first.
        // Points "1" and "2" use separate SelfImageAdStrategy instances, each given its own id.
        add(new BannerAdStrategy(), "17");
        add(new InfixAdStrategy(), "3");
        add(new MvPasterAdStrategy(), "16");
        add(new MvRecommendAdStrategy(), "22");
        add(new CornerAdLoader(), "4");
        add(new ProductAdLoader(), "11");
        add(new WelfareBannerLoader(), "18");
        add(new SelfImageAdStrategy("1"), "1");
        add(new SelfImageAdStrategy("2"), "2");
    }

    private void add(AdStrategy strategy, String point) {
        strategies.put(point, strategy);
    }

    public AdStrategy getStrategy(String point) {
        return strategies.get(point);
    }

    /** 各点位的数据交给对应的策略 */
    public void onHandleData(List<JsonInfoBean> list, String point) {
        // A null list does nothing. Each entry's getType() picks the strategy, and entries whose
        // type has no registered strategy are skipped.
        if (list == null) {
            return;
        }
        for (JsonInfoBean info : list) {
            AdStrategy strategy = strategies.get(info.getType());
            if (strategy != null) {
                // A new ADJsonBean is built for each entry from its ad, common and specage parts.
                // handleData then resets that strategy's earlier state.
                strategy.handleData(new ADJsonBean(info.getAd(), info.getCommon(), info.getSpecage()));
            }
        }
    }

    /** point "0" 为全部点位 */
    public void handleLocalData(String point) {
        for (Map.Entry<String, AdStrategy> entry : strategies.entrySet()) {
            // Example: point "17" reloads only the banner strategy, while "0" reloads all nine.
            if ("0".equals(point) || entry.getKey().equals(point)) {
                entry.getValue().handleLocalData();
            }
        }
    }

    public String getADData(String point) {
        AdStrategy strategy = strategies.get(point);
        // An unknown point gives "" rather than null, the same as an empty strategy result.
        if (strategy == null) {
            return "";
        }
        String data = strategy.getAdData();
        // TextUtils.isEmpty covers both null and "", so either one falls back to the recommend
        // JSON.
        return TextUtils.isEmpty(data) ? strategy.getRecommendAdJson() : data;
    }

    /** 打开点位广告的链接 */
    public void addAdWebView(String point) {
        // Only the first ad in the point's JSON is used; nothing happens if there is no ad or its
        // link is empty.
        ADMediaBean bean = ADUtil.firstAd(getADData(point));
        if (bean != null && !TextUtils.isEmpty(bean.getAppLink())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getAppLink()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.get().startActivity(intent);
        }
    }

    public String getLocalApkData(String point) {
        return AppAdManager.get().getLocalApkData(point);
    }

    /* ================================================== 自有 Banner ======= */

    @Override
    public boolean checkBanner(AdConfigItemBean bean) {
        // Only beans whose ad format is "7" are accepted by this provider.
        return "7".equals(bean.getAdFormat());
    }

    @Override
    public void preloadBanner(AdConfigItemBean bean, IBannerCallback callback) {
    }

    /** 点位 17 的广告图片，点击打开链接；没有广告为 null */
    @Override
    public View createBannerView(AdConfigItemBean bean, final IBannerCallback callback) {
        // ad is null when point "17" has neither ad data nor recommend JSON, or when the JSON
        // holds no ad; no callback fires in that case.
        final ADMediaBean ad = ADUtil.firstAd(getADData("17"));
        if (ad == null) {
            return null;
        }
        // Event order: onRequest once an ad is found, onCreate once the view is ready, then on
        // click onClick, the link opening, and onLeaveApp.
        callback.onRequest(BANNER_NAME);
        ImageView view = new ImageView(App.get().getCurAct());
        view.setImageBitmap(BitmapUtil.getBitmapFromPath(ad.getAppImagePath()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(BANNER_NAME);
                // "17|ad|" plus the ad id tags the click source; an open type that does not parse
                // falls back to 1.
                MarketUtil.openLink(ad.getAppLink(), ad.getAppKey(), ad.getAppName(), "17|ad|" + ad.getAdID(), IntegerUtil.str2Int(ad.getOpenType(), 1));
                callback.onLeaveApp(BANNER_NAME);
            }
        });
        callback.onCreate(BANNER_NAME);
        return view;
    }
}
