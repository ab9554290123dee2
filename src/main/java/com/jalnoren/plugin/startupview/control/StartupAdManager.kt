package com.jalnoren.plugin.startupview.control

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils

import com.jalnoren.aiolos.Aiolos
import com.jalnoren.app.App
import com.jalnoren.bean.ADMediaBean
import com.jalnoren.plugin.startupview.R
import com.jalnoren.plugin.startupview.util.EventKeys
import com.jalnoren.plugin.startupview.util.StartupReporter
import com.jalnoren.plugins.pao.BBAdSystemPao
import com.jalnoren.plugins.pao.GoogleAdPao
import com.jalnoren.plugins.pao.VerifyPao
import com.jalnoren.utils.ADUtil
import com.jalnoren.utils.ApkUtil
import com.jalnoren.utils.BitmapUtil
import com.jalnoren.utils.LogUtil
import com.jalnoren.utils.MarketUtil
import com.jalnoren.utils.NetUtil
import com.jalnoren.utils.TimeUtil
import com.jalnoren.utils.UIUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.concurrent.TimeUnit

import jonathanfinerty.once.Once

/**
 * 开屏广告数据管理与加载。
 */
object StartupAdManager {

    private const val LOG_TAG = "PluginStartupView"

    /** 渠道配置 key */
    private const val F2_FLAG_KEY = "F2"
    private const val F3_FLAG_KEY = "F3"

    /** 防重复点击 key */
    private const val CLICK_ONCE_KEY = "ONCE_PLUGIN_STARTUPRE_CLICK"

    /** 当前广告数据 */
    @get:JvmName("getCurrentAd")
    var currentAd: ADMediaBean? = null
        private set

    /** 上次打开来源标记 */
    private var lastClickSource: String = ""

    /** 加载广告数据。 */
    fun loadAd() {
        // Cleared first so that an empty or unparsable fetch leaves hasAd() false instead of
        // keeping the previous ad.
        currentAd = null
        val adJson = if (ApkUtil.isInternationalApp()) {
            GoogleAdPao.getADData("1")
        } else {
            BBAdSystemPao.getADData("1")
        }
        LogUtil.i(LOG_TAG, "getdata: $adJson")

        if (!TextUtils.isEmpty(adJson)) {
            var jsonToParse = adJson!!
            // 兼容单对象 JSON
            if (jsonToParse.startsWith("{")) {
                // A lone object {...} becomes [{...}], so one list parse handles both shapes. Only
                // element 0 is kept.
                jsonToParse = "[$jsonToParse]"
            }
            val list = Gson().fromJson<List<ADMediaBean>>(jsonToParse, object : TypeToken<List<ADMediaBean>>() {}.type)
            if (list != null && list.isNotEmpty()) {
                currentAd = list[0]
            }
        }
    }

    /** 是否有有效广告数据。 */
    fun hasAd(): Boolean = currentAd != null

    /** 标记广告展现时间。 */
    fun recordShowTime() {
        currentAd?.let {
            // Nothing is written when no ad is loaded or the ad is an independent self ad. The key
            // joins a fixed prefix with the ad's ident.
            if (!ADUtil.isIndependentSelfAd(it.mediaType)) {
                val showKey = "selfad_1_${it.ident}"
                BBAdSystemPao.writeShowTime(showKey, it.updateTime, it.showNum)
            }
        }
    }

    /** 加载广告图片Bitmap。 */
    fun loadAdBitmap(): Bitmap? {
        val ad = currentAd ?: return null
        return if (ADUtil.isDefaultAd(ad.adType)) {
            // 默认图从 assets 读取
            BitmapUtil.getBitmapFromAssets(ad.localImagePath)
        } else {
            // 其他从本地路径读取
            BitmapUtil.getBitmapFromPath(ad.localImagePath)
        }
    }

    /** 是否开启F2功能。 */
    fun isF2Enabled(): Boolean {
        // Needs the F2 metadata flag, which counts as false when absent, and also needs the app
        // not to be a domestic-channel international build.
        return App.get().METADATA.getBoolean(F2_FLAG_KEY, false)
                && !ApkUtil.isDomesticChannelInternationalApp()
    }

    /** 是否开启F3功能。 */
    fun isF3Enabled(): Boolean {
        return App.get().METADATA.getBoolean(F3_FLAG_KEY, false)
    }

    /** 是否为国际化渠道。 */
    fun isInternationalChannel(): Boolean {
        // Any one of the three conditions is enough.
        return "A023_SDK".equals(App.get().channel)
                || ApkUtil.isDomesticChannelInternationalApp()
                || ApkUtil.isInternationalApp()
    }

    /** 是否为第三方广告。 */
    fun isThirdPartyAd(): Boolean = ADUtil.isThirdAd(currentAd?.adType)

    /** 是否为广告类型。 */
    fun isAd(): Boolean = ADUtil.isAd(currentAd?.adType)

    /** 广告类型为 ad 或 thirdad 时返回 true，否则返回是否处于 WiFi。 */
    fun isMediaAllowed(): Boolean {
        // With no ad loaded both comparisons are false, so the result falls back to the WiFi
        // state.
        val isThirdOrAll = "ad" == currentAd?.adType || "thirdad" == currentAd?.adType
        return isThirdOrAll || NetUtil.isWiFiActive()
    }

    /** 加载F2 Logo图片。传入position为"CENTER"加载居中版。 */
    fun loadF2Logo(context: Context, position: String?): Bitmap? {
        // Any position other than exactly "CENTER", null included, selects the left logo.
        val path = "res/img/f2_logo_${if ("CENTER" == position) "center" else "left"}.png"
        return BitmapUtil.getBitmapFromAssets(context, path)
    }

    /**
     * 广告点击处理入口。
     * 防抖后根据广告类型分发到打开或下载逻辑。
     */
    fun onAdClicked() {
        // Returns if a click was marked within the last second. Otherwise it marks this one, so a
        // second tap within a second of the last counted tap is dropped.
        if (Once.beenDone(TimeUnit.SECONDS, 1L, CLICK_ONCE_KEY)) return
        Once.markDone(CLICK_ONCE_KEY)
        LogUtil.e(LOG_TAG, "click")

        // Clicks with no network, no ad or an empty appLink stop here, but they still count for
        // the debounce.
        if (!NetUtil.isNetActive() || currentAd == null || TextUtils.isEmpty(currentAd!!.appLink)) {
            return
        }

        // isAd is tested first, so a type that satisfied both checks would take the open path.
        if (isAd()) {
            handleOpenAction()
        } else if (isThirdPartyAd()) {
            // 第三方广告不做处理
        } else {
            handleDownloadAction()
        }
    }

    /** 打开广告链接。 */
    fun openAdLink() {
        if (MarketUtil.checkDownloadMarket()) {
            Aiolos.getInstance().recordEvent(EventKeys.EVENT_CLICK, "跳转渠道")
        } else {
            Aiolos.getInstance().recordEvent(EventKeys.EVENT_CLICK, "下载")
        }

        val ad = currentAd!!
        // An empty openType is treated as 1.
        val openType = if (TextUtils.isEmpty(ad.openType)) 1 else ad.openType.toInt()
        MarketUtil.openLink(ad.appLink, ad.appKey, ad.appName, lastClickSource, openType)
    }

    /** 获取版权年份显示文案。 */
    fun getCopyright(): String {
        var year = TimeUtil.getNowYear()
        if (year < 2018) {
            year++
        }
        val formatStr = UIUtil.getString(R.string.copyright)
        return String.format(formatStr, year)
    }

    private fun handleOpenAction() {
        // Reported with isDownload true, so an ad with openType "0" is not counted. Such an ad
        // also matches neither branch below and does nothing more.
        StartupReporter.reportAdClick(true)
        if (currentAd?.openType == "1") {
            // For an adID of 42 the click source is "1|ad|42".
            openOrInstallApp("1|ad|${currentAd!!.adID}")
        } else if (currentAd?.openType == "2") {
            BBAdSystemPao.addAdWebView("1")
        }
    }

    private fun handleDownloadAction() {
        // Uses the isF2 = true path, so only the category event is sent, without the show event or
        // the open-screen report.
        StartupReporter.reportAdShown(true)
        val ad = currentAd!!

        Aiolos.getInstance().recordEvent(EventKeys.EVENT_DOWNLOAD, ad.appKey)

        // Cases are tried in order, so a default ad is labelled by appKey before any mediaType
        // check. Other self ads use the age text derived from mediaAge.
        val category = when {
            ADUtil.isDefaultAd(ad.adType) -> "默认图|${ad.appKey}"
            ADUtil.isIndependentSelfAd(ad.mediaType) -> "独立开屏|${ad.adID}"
            ADUtil.isAllAgeSelfAd(ad.mediaType) -> "通龄|${ad.adID}"
            else -> "${ADUtil.getStrFromMediaAge(ad.mediaAge)}|${ad.adID}"
        }
        openOrInstallApp("1|$category")
    }

    private fun openOrInstallApp(clickSource: String) {
        // Stored before branching because both installApkWithInfo below and openAdLink read it.
        lastClickSource = clickSource
        val appKey = currentAd!!.appKey

        // Launch if the app is installed, install if its package is already downloaded, show a
        // verification prompt on mobile data, and otherwise open the link.
        when {
            ApkUtil.isInstalled(appKey) -> {
                Aiolos.getInstance().recordEvent(EventKeys.EVENT_CLICK, "打开")
                ApkUtil.launchApp(appKey, false)
            }
            ApkUtil.isDownloaded(appKey) -> {
                Aiolos.getInstance().recordEvent(EventKeys.EVENT_CLICK, "安装")
                ApkUtil.installApkWithInfo(appKey, lastClickSource)
            }
            NetUtil.isUseTraffic() -> VerifyPao.showVerify(6, 8430, "开屏")
            else -> openAdLink()
        }
    }
}
