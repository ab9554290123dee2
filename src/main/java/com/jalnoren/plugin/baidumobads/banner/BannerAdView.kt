/*
 * Shows a native Baidu banner that loads a new ad every 30 seconds and reports each step to an
 * IBannerCallback. The init block inflates the layout into this view, hides it and creates a
 * RefreshTimer, whose first tick runs loadAd. loadAd requests ads and hands the first response to
 * renderAd, which picks a big-image, icon-and-text or text-only layout. The banner becomes visible
 * only in recordExposure, which also records the impression. startRefresh and stopRefresh pause
 * and resume the timer, and detaching from the window releases it for good.
 */
package com.jalnoren.plugin.baidumobads.banner

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalnoren.app.App
import com.jalnoren.interfaces.IBannerCallback
import com.jalnoren.plugin.baidumobads.R
import com.baidu.mobad.feeds.BaiduNative
import com.baidu.mobad.feeds.NativeErrorCode
import com.baidu.mobad.feeds.NativeResponse
import com.baidu.mobad.feeds.RequestParameters
import com.baidu.mobads.AdView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

/**
 * Banner 广告 View
 */
class BannerAdView constructor(
    context: Context,
    appId: String,
    adUnitId: String,
    iBannerCallback: IBannerCallback
) : RelativeLayout(context) {

    private val placementName = "百度原生banner"

    /**
     * Kotlin runs these initializers before the init block because they are declared above it. If
     * they were moved below init, they would overwrite the constructor values with "".
     */
    private var appId = ""
    private var adUnitId = ""

    private var adContainerView: View? = null

    private var rl_main: RelativeLayout? = null
    private var iv_big_image: ImageView? = null
    private var iv_icon: ImageView? = null
    private var tv_title: TextView? = null
    private var tv_des: TextView? = null

    private var callback: IBannerCallback? = null

    /**
     * 广告刷新定时器
     */
    private var refreshHandler: RefreshTimer? = null

    init {
        // With this view as root, View.inflate attaches the layout and returns this view.
        // adContainerView is therefore the whole banner, and hiding it hides everything until
        // recordExposure.
        adContainerView = View.inflate(context, R.layout.plugin_baidumobads_layout_native_banner, this)

        adContainerView!!.visibility = View.INVISIBLE

        this.appId = appId
        this.adUnitId = adUnitId
        this.callback = iBannerCallback

        initViews()
        // The timer starts itself on construction, but its first message goes through the current
        // thread's looper, so on that thread loadAd runs only after the constructor, including
        // onRequest, has finished.
        refreshHandler = RefreshTimer(Runnable { loadAd() })
        callback?.onRequest(placementName)
    }

    /**
     * 停止刷新
     */
    fun stopRefresh() {
        refreshHandler?.stop()
    }

    /**
     * 开启刷新
     */
    fun startRefresh() {
        refreshHandler?.start()
    }

    private fun initViews() {
        rl_main = findViewById(R.id.rl_main)
        iv_big_image = findViewById(R.id.iv_big_image)
        iv_icon = findViewById(R.id.iv_icon)
        tv_title = findViewById(R.id.tv_title)
        tv_des = findViewById(R.id.tv_des)
    }

    override fun onDetachedFromWindow() {
        // release removes pending ticks and drops the task. Nulling the field makes later
        // startRefresh and stopRefresh calls do nothing.
        refreshHandler?.release()
        refreshHandler = null
        super.onDetachedFromWindow()
    }

    private fun loadAd() {
        // The app id is set again before every request, and BaiduNative is given the app's main
        // activity rather than this view's context.
        AdView.setAppSid(context, appId)
        val baiduNative = BaiduNative(
            App.get().mainActivity,
            adUnitId,
            object : BaiduNative.BaiduNativeNetworkListener {
                override fun onNativeLoad(nativeResponses: List<NativeResponse>?) {
                    // A null or empty list reports nothing to callback, unlike onNativeFail.
                    if (nativeResponses != null && nativeResponses.isNotEmpty()) {
                        renderAd(nativeResponses[0], true)
                    }
                }

                override fun onNativeFail(nativeErrorCode: NativeErrorCode) {
                    callback?.onError(placementName, nativeErrorCode.toString())
                }
            })

        val requestParameters = RequestParameters.Builder()
            .downloadAppConfirmPolicy(1)
            .build()
        baiduNative.makeRequest(requestParameters)
    }

    private fun renderAd(nativeResponse: NativeResponse, isCanDisplayBigImages: Boolean) {
        // The big image is tried first; the fallback call passes false, so the icon or text-only
        // branch runs instead.
        if (!TextUtils.isEmpty(nativeResponse.imageUrl) && isCanDisplayBigImages) {
            iv_big_image?.visibility = View.VISIBLE
            iv_icon?.visibility = View.GONE
            tv_title?.visibility = View.GONE
            tv_des?.visibility = View.GONE

            Glide.with(App.get()).load(nativeResponse.imageUrl).asBitmap().into(object : SimpleTarget<Bitmap>() {
                // The ratio uses integer division, so 600x100 and 650x100 both give 6 and are
                // shown, while 500x100 gives 5 and falls back to renderAd without the big image.
                override fun onResourceReady(bitmap: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>) {
                    // 只接受宽高比为 6 的大图，否则改用图标样式
                    if (bitmap != null && bitmap.width / bitmap.height == 6) {
                        iv_big_image?.setImageBitmap(bitmap)
                        recordExposure(nativeResponse)
                    } else {
                        renderAd(nativeResponse, false)
                    }
                }
            })
        } else if (!TextUtils.isEmpty(nativeResponse.iconUrl)) {
            iv_big_image?.visibility = View.GONE
            iv_icon?.visibility = View.VISIBLE
            tv_title?.visibility = View.VISIBLE
            tv_des?.visibility = View.VISIBLE

            Glide.with(App.get()).load(nativeResponse.iconUrl).asBitmap().into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap?, animation: GlideAnimation<in Bitmap>?) {
                    // A missing bitmap only hides the icon; the title and description stay, and
                    // the exposure is still recorded.
                    if (bitmap != null && iv_icon != null) {
                        iv_icon!!.setImageBitmap(bitmap)
                    } else {
                        iv_icon!!.visibility = View.GONE
                    }
                    recordExposure(nativeResponse)
                }
            })

            tv_title?.text = nativeResponse.title
            tv_des?.text = nativeResponse.desc
        } else {
            iv_big_image?.visibility = View.GONE
            iv_icon?.visibility = View.GONE
            tv_title?.visibility = View.VISIBLE
            tv_des?.visibility = View.VISIBLE

            tv_title?.text = nativeResponse.title
            tv_des?.text = nativeResponse.desc

            recordExposure(nativeResponse)
        }

        // Each renderAd call replaces the previous listener, so clicks go to the latest response.
        rl_main!!.setOnClickListener(View.OnClickListener { v ->
            callback?.onClick(placementName)
            nativeResponse.handleClick(adContainerView)
            // onLeaveApp is reported only for ads that are not app downloads.
            if (!nativeResponse.isDownloadApp) {
                callback?.onLeaveApp(placementName)
            }
        })
    }

    /**
     * Visibility is set before recordImpression, so the impression is taken on a shown banner.
     */
    private fun recordExposure(nativeResponse: NativeResponse) {
        // 将Layout显示出来
        adContainerView?.visibility = View.VISIBLE
        // 调用展现接口
        nativeResponse.recordImpression(adContainerView)
        callback?.onExposure(placementName)
    }

    /**
     * 广告刷新定时器
     *
     * 每30s刷新一次
     */
    class RefreshTimer(private var task: Runnable?) : Handler() {
        private val what = 0
        private val refreshMills = 30L //刷新时间
        /**
         * time starts at refreshMills, so the first tick runs the task at once.
         */
        private var time = refreshMills

        init {
            this.start()
        }

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == what) {
                // The next tick is posted before the task runs, one per second. Example: tick 1
                // finds time 30, resets it and runs the task, leaving time at 1. Ticks 2 to 30
                // raise it to 30, and tick 31 runs the task again, 30 s later.
                this.sendEmptyMessageDelayed(what, 1000L)
                if (time >= refreshMills) {
                    time = 0
                    task?.run()
                }
                time++
            }
        }

        fun start() {
            // Calling start while already running keeps the one message chain.
            if (!hasMessages(what)) sendEmptyMessage(what)
        }

        fun stop() {
            // Pending ticks are removed but time keeps its count, so after start the task waits
            // out the remaining ticks rather than running at once.
            removeMessages(what)
        }

        fun release() {
            stop()
            // Dropping the task also lets go of the view that the Runnable captured through
            // loadAd.
            task = null
        }
    }
}
