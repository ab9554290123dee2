/*
 * Static helpers that place and filter ads. Time checks compare server strings in seconds against
 * the clock, and unparseable values read as 0. Switches are SpUtil strings: most are on unless
 * stored as exactly "0", while the Wi-Fi and only-one switches are off unless exactly "1". firstAd
 * accepts either a single-object or an array JSON and returns its first element.
 */
package com.jalnoren.utils;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnoren.app.App;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.umeng.UmengAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 广告工具：广告类型、时间、位置，以及广告配置下发的开关（SpUtil，默认打开）
 */
public class ADUtil {

    /** Banner 位置：左上角 */
    public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
    /** Banner 位置：顶部居中 */
    public static final int TOP_CENTER = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

    public static ViewGroup.LayoutParams getADLayoutParams(int gravity) {
        // These are FrameLayout.LayoutParams, so gravity takes effect only when the parent is a
        // FrameLayout; for example, TOP_CENTER pins the banner top-middle at its natural size.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
    }

    /** oppo 渠道（A016）有 oppoAppKey 时用它 */
    public static String getAppKeyWithChannel(DefaultDataBean bean) {
        // TextUtils.equals tolerates a null channel, but a null bean would throw.
        if (TextUtils.equals(App.get().channel, "A016") && !TextUtils.isEmpty(bean.getOppoAppKey())) {
            return bean.getOppoAppKey();
        }
        return bean.getAppKey();
    }

    /** 分龄广告的年龄，如 "3" -> "3岁" */
    public static String getStrFromMediaAge(String mediaAge) {
        // Null or "" gives "", so no unit appears without an age.
        return TextUtils.isEmpty(mediaAge) ? "" : mediaAge + "岁";
    }

    /** 应用图标已下载且能解码 */
    public static boolean iconIsComplete(String appKey) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the image header without allocating pixels. A missing or
        // undecodable file leaves the out sizes non-positive, so the check fails.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(PathUtil.getIconPath(ApkUtil.dealPackageName(appKey)), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /** 当前时间在 [startTime, endTime] 内（秒） */
    public static boolean inTime(String startTime, String endTime) {
        // Milliseconds are turned into whole seconds to match the second-based strings compared
        // below.
        long now = System.currentTimeMillis() / 1000;
        // Both ends are inclusive. An unparseable end such as "" reads as 0, which closes the
        // window, while an unparseable start counts as already begun.
        return toSeconds(startTime) <= now && now <= toSeconds(endTime);
    }

    /** 还没到开始时间（秒） */
    public static boolean notStarted(String startTime) {
        // An unparseable start reads as 0, so this returns false.
        return System.currentTimeMillis() / 1000 < toSeconds(startTime);
    }

    private static long toSeconds(String time) {
        try {
            // The string is trimmed, so " 120 " gives 120. Null throws NullPointerException and
            // text like "abc" throws NumberFormatException; both are caught as RuntimeException
            // and become 0.
            return Long.parseLong(time.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static void sendUmeng4AdInfo(String eventId, String adInfo) {
        UmengAnalytics.get().sendEvent(eventId, adInfo);
    }

    /** 广告平台的广告 */
    public static boolean isAd(String adType) {
        // Here and in the type tests below, the constant is compared first, so a null argument
        // gives false instead of throwing.
        return "ad".equals(adType);
    }

    /** 自媒体广告 */
    public static boolean isSelfAd(String adType) {
        return "selfad".equals(adType);
    }

    /** 第三方广告 */
    public static boolean isThirdAd(String adType) {
        return "thirdad".equals(adType);
    }

    /** 默认推荐（图片在 assets） */
    public static boolean isDefaultAd(String adType) {
        return "default".equals(adType);
    }

    /** 通龄自媒体 */
    public static boolean isAllAgeSelfAd(String mediaType) {
        return "1".equals(mediaType);
    }

    /** 分龄自媒体 */
    public static boolean isOneAgeSelfAd(String mediaType) {
        return "2".equals(mediaType);
    }

    /** 独立开屏 */
    public static boolean isIndependentSelfAd(String mediaType) {
        return "3".equals(mediaType);
    }

    /** 打开方式 1：打开或下载应用 */
    public static boolean isDownloadAction(String openType) {
        return "1".equals(openType);
    }

    /** 第三方广告要求的网络：开关 thirdad_net_state 为 "1" 时只用 Wi-Fi */
    public static boolean isRightNet4ThirdAd() {
        // An absent key defaults to "0", so any active network is enough; only "1" demands Wi-Fi.
        if ("1".equals(SpUtil.getString("thirdad_net_state", "0"))) {
            return NetUtil.isWiFiActive();
        }
        return NetUtil.isNetActive();
    }

    public static boolean isThirdBannerOpen() {
        return isOpen("thirdad_banner_state");
    }

    public static boolean isAdBannerOpen() {
        return isOpen("ad_banner_state");
    }

    public static boolean isAdInfixOpen() {
        return isOpen("ad_infix_state");
    }

    public static boolean isAdMvPasterOpen() {
        return isOpen("ad_mvpaster_state");
    }

    public static boolean isAdCustomOpen() {
        return isOpen("ad_custom_state");
    }

    public static boolean isAdPCBannerOpen() {
        return isOpen("ad_pcbanner_state");
    }

    public static boolean isMediaInfixOpen() {
        return isOpen("media_infix_state");
    }

    public static boolean isMediaMvReOpen() {
        return isOpen("media_mvre_state");
    }

    public static boolean isMediaStartUpOpen() {
        return isOpen("media_startup_state");
    }

    public static boolean isMediaWelcomReOpen() {
        return isOpen("media_welcomre_state");
    }

    /** 左下角推荐只展示一个（默认多个） */
    public static boolean isMediaWelcomReOnlyOne() {
        return "1".equals(SpUtil.getString("media_welcomre_onlyone", "0"));
    }

    private static boolean isOpen(String key) {
        // An absent key defaults to "1", so a switch stays on until it is stored as exactly "0";
        // values such as "" or "off" still count as on.
        return !"0".equals(SpUtil.getString(key, "1"));
    }

    /** 广告 JSON（单个对象或列表）中的第一个，没有为 null */
    public static ADMediaBean firstAd(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Only a leading "{" marks a single object. It is wrapped as "[...]" so both shapes
            // parse as an array. JSON "null" yields a null array, which the next line handles.
            ADMediaBean[] list = new Gson().fromJson(json.startsWith("{") ? "[" + json + "]" : json, ADMediaBean[].class);
            return list != null && list.length > 0 ? list[0] : null;
        } catch (JsonSyntaxException e) {
            LogUtil.e(e);
            return null;
        }
    }
}
