/*
 * Sends startup-ad statistics to Umeng and Aiolos, reading the current ad from StartupAdManager.
 * The ad-based methods return without sending when no ad is loaded. reportStartupStatus instead
 * reports a reason derived from network and flag state. Labels come from the ad's mediaType,
 * adType and openType, and the event key depends on the caller's flag and on whether a download
 * market is present.
 */
package com.jalnoren.plugin.startupview.util

import android.text.TextUtils

import com.jalnoren.aiolos.Aiolos
import com.jalnoren.bean.ADMediaBean
import com.jalnoren.managers.DeviceInfoManager
import com.jalnoren.umeng.UmengAnalytics
import com.jalnoren.utils.ADUtil
import com.jalnoren.utils.MarketUtil
import com.jalnoren.utils.NetUtil

import com.jalnoren.plugin.startupview.control.StartupAdManager

/**
 * 开屏广告统计上报。
 */
object StartupReporter {

    private const val EVENT_STARTUP_STATUS = "1EA67A5C5EF170FCD61A836A33586831"
    private const val EVENT_CLICK_PLAIN = "488cada247f640ce814cf72f51e115ff"
    private const val EVENT_SHOW_PLAIN = "be020d6b708e4574ade12ccdad3e3d21"

    const val EVENT_AD_REQUEST = "0A7217356C624EA1109F045065F91B98"
    private const val EVENT_OPEN_SHOW = "F1CF6AE55C343D469D3158E63701FFED"
    const val EVENT_SPLASH_TAP = "D25EF6BC8892A9F5412CEAC1D3464648"

    private const val EVENT_OPEN_CLICK = "1FD7C4302E61FF600854C46B6B803CA1"
    const val EVENT_AD_LOAD = "4D46A28A4DCD1880120CD29503F33383"
    const val EVENT_AD_PASS = "6EEC3477C3BB9227314D5FE73BA88B5A"
    private const val EVENT_CLICK_JUMP = "0A16C028B3A8119A11C0A31FA01E959B"
    const val EVENT_AD_SHOW_RESULT = "0a7096fd957442ee873bcce662679b8d"
    private const val EVENT_SHOW_JUMP = "6A78B6C861B96977AF76380EF01B7583"

    private const val EVENT_OPEN_SCREEN = "2FC9476BFA62A16B52704E7D581EFE96"

    /** 上报开屏启动状态统计。 */
    fun reportStartupStatus() {
        val channelDesc = if (MarketUtil.checkDownloadMarket()) "跳转渠道" else "非跳转渠道"
        val nowNetDesc = if (NetUtil.isWiFiActive()) "WIFI" else if (NetUtil.isUseTraffic()) "数据网络" else "无网络"
        // This yields labels such as "跳转渠道_WIFI". Mobile data is only checked when WiFi is off.
        val channelNet = channelDesc + "_" + nowNetDesc
        // The first matching condition wins. With WiFi on, the media switch open and F3 enabled,
        // the reason is "关闭自媒体开关", the same label as for a closed switch.
        val reason: String = if (!NetUtil.isWiFiActive()) "无wifi"
            else if (!ADUtil.isMediaStartUpOpen()) "关闭自媒体开关"
            else if (StartupAdManager.isF3Enabled()) "关闭自媒体开关"
            else if (!StartupAdManager.hasAd()) "无数据且默认图装完"
            else "未知错误"
        UmengAnalytics.get().sendEventWithMap(EVENT_STARTUP_STATUS, channelNet, reason)
    }

    /** 上报广告统计；isF2 为 false 时同时记录展现。 */
    fun reportAdShown(isF2: Boolean) {
        val ad = StartupAdManager.currentAd ?: return
        reportAdEvent(ad, isF2)
        // StartupAdManager's download path calls this with true, so only reportAdEvent runs there.
        if (!isF2) {
            Aiolos.getInstance().recordEvent(EventKeys.EVENT_SHOW, ad.appKey)
            reportOpenScreen(ad)
        }
    }

    private fun reportAdEvent(ad: ADMediaBean, isF2: Boolean) {
        // Checked in order, so the default-ad label applies only when no self-ad mediaType check
        // matches first.
        val category = when {
            ADUtil.isAllAgeSelfAd(ad.mediaType) -> "通龄"
            ADUtil.isOneAgeSelfAd(ad.mediaType) -> ADUtil.getStrFromMediaAge(ad.mediaAge)
            ADUtil.isIndependentSelfAd(ad.mediaType) -> "独立开屏"
            ADUtil.isDefaultAd(ad.adType) -> "默认图"
            else -> "未知错误"
        }
        // Default ads are identified by appKey, all others by adID.
        val appId = if (ADUtil.isDefaultAd(ad.adType)) ad.appKey else ad.adID
        // isF2 true picks a SHOW key and false a CLICK key, each split by whether a download
        // market is present.
        val event = if (isF2) {
            if (MarketUtil.checkDownloadMarket()) EVENT_SHOW_JUMP else EVENT_SHOW_PLAIN
        } else {
            if (MarketUtil.checkDownloadMarket()) EVENT_CLICK_JUMP else EVENT_CLICK_PLAIN
        }
        UmengAnalytics.get().sendEventWithMap(event, category, appId)
    }

    private fun reportOpenScreen(ad: ADMediaBean) {
        // Only default ads are reported. The label joins the network name and the only-one-app
        // string with "_".
        if (ADUtil.isDefaultAd(ad.adType)) {
            val netName = NetUtil.getNetString()
            val onlyOne = DeviceInfoManager.get().isOnlyOneJalnorenAppStr()
            val str = "$netName" + "_" + "$onlyOne"
            UmengAnalytics.get().sendEventWithMap(EVENT_OPEN_SCREEN, "开屏", str)
        }
    }

    /**
     * 上报广告点击行为统计。
     *
     * @param isDownload 为 true 时，openType 为 "0" 的广告不上报
     */
    fun reportAdClick(isDownload: Boolean) {
        val ad = StartupAdManager.currentAd ?: return
        // With isDownload true, an ad whose openType is "0" sends nothing. With false, it is sent
        // as "不操作".
        if (isDownload && TextUtils.equals("0", ad.openType)) return

        val category = when (ad.openType) {
            "0" -> "不操作"
            "1" -> "直接下载"
            "2" -> "打开网页"
            else -> "未知错误"
        }
        // isDownload picks EVENT_OPEN_CLICK, otherwise EVENT_OPEN_SHOW, and both send the openType
        // label with the adID.
        val event = if (isDownload) EVENT_OPEN_CLICK else EVENT_OPEN_SHOW
        UmengAnalytics.get().sendEventWithMap(event, category, ad.adID, true)
    }

}
