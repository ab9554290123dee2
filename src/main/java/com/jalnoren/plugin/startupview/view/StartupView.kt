/*
 * Builds the splash screen by inflating a layout into itself, then showing a logo, a local ad
 * image, or a third-party ad container from StartupSystem, as StartupAdManager's checks decide.
 * setupViews runs from init and again from removeAdView after an ad error, and each run may start
 * a CountdownHandler. When that countdown finishes, it sends END_SPLASH unless the nine-logo view
 * is shown, then asks StartupSystem to remove this view. After choosing content, the views are
 * sized for portrait or landscape from the phone configuration's units, with 1920 as the reference
 * height. Taps on the local ad background go to StartupAdManager.onAdClicked.
 */
package com.jalnoren.plugin.startupview.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalnoren.app.App
import com.jalnoren.plugin.startupview.R
import com.jalnoren.plugin.startupview.util.CountdownHandler
import com.jalnoren.plugin.startupview.util.StartupReporter
import com.jalnoren.plugin.startupview.control.StartupAdManager
import com.jalnoren.plugin.startupview.control.StartupSystem
import com.jalnoren.plugins.pao.StartupViewPao
import com.jalnoren.utils.GameCallbackManager
import com.jalnoren.utils.LogUtil
import com.jalnoren.utils.UIUtil
import com.taldavex.magina.autolayout.adapter.AutoLayoutUtil

/**
 * 启动广告视图组件。
 * 负责初始化布局和处理点击事件。
 * 与StartupAdManager和StartupReporter交互，完成广告展示和上报。
 *
 * @param context 上下文
 * @param startupSystem 启动视图控制系统，用于监听广告回调
 */
class StartupView(context: Context, private val startupSystem: StartupSystem) :
    RelativeLayout(context),
    View.OnClickListener {

    private val logTag = "PluginStartupView"
    /**
     * Inflating with this as parent attaches the layout to this view, and every findViewById below
     * searches the returned root.
     */
    private val rootView: View =
        View.inflate(context, R.layout.plugin_startupre_main_activity, this)
    /**
     * Null when the current content runs no local countdown, and again after onFinished.
     */
    private var countdown: CountdownHandler? = null
    private var adContainer: ViewGroup? = null
    private var logoView: ImageView? = null
    private var adTipView: ImageView? = null
    private var copyrightText: TextView? = null
    private var adFrame: RelativeLayout? = null
    private var backgroundView: ImageView? = null
    private var channelLogoView: ImageView? = null

    /**
     * setupViews may call startupSystem.createAdContainer, and through it onError, before
     * StartupSystem has stored this view.
     */
    init {
        setupViews()
        bindClickListener()
    }

    /**
     * 移除广告视图并重新设置视图。
     */
    fun removeAdView() {
        // Removes only the third-party container, then reruns the whole setup; for a third-party
        // ad this requests a new container, and its later errors are ignored because hasError is
        // already true.
        UIUtil.postTaskSafely {
            if (adContainer != null) {
                adFrame?.removeView(adContainer)
            }
            setupViews()
            bindClickListener()
        }
    }

    /**
     * 设置视图布局和初始化。
     */
    private fun setupViews() {
        // The ad is loaded before any of the StartupAdManager queries below are made.
        StartupAdManager.loadAd()
        adFrame = rootView.findViewById(R.id.iv_ad_frame)
        copyrightText = rootView.findViewById(R.id.tv_copyright)
        copyrightText!!.text = StartupAdManager.getCopyright()
        if (StartupAdManager.isF3Enabled() || StartupAdManager.isInternationalChannel()
            || StartupAdManager.hasAd().not()
            || StartupAdManager.isMediaAllowed().not()
        ) {
            StartupReporter.reportStartupStatus()
            showLogo()
        } else {
            // A third-party ad also shows the logo, and its container is added to adFrame further
            // down.
            if (StartupAdManager.isThirdPartyAd()) {
                showLogo()
            } else {
                // An isAd screen shows the ad-tip badge, while any other local screen reports a
                // show and records the show time.
                if (StartupAdManager.isAd()) {
                    StartupReporter.reportAdClick(false)
                    adTipView = rootView.findViewById(R.id.iv_ad_tip)
                    adTipView!!.visibility = View.VISIBLE
                    adTipView!!.setImageResource(R.drawable.plugin_startupre_ad_tip)
                } else {
                    StartupReporter.reportAdShown(false)
                    StartupAdManager.recordShowTime()
                }
            }
            // Only the local ad image gets backgroundView, which is the one view bindClickListener
            // makes clickable.
            if (StartupAdManager.isThirdPartyAd()) {
                adContainer = startupSystem.createAdContainer()
                adFrame!!.addView(adContainer)
            } else {
                backgroundView = rootView.findViewById(R.id.iv_bg)
                backgroundView!!.setImageBitmap(StartupAdManager.loadAdBitmap())
                backgroundView!!.visibility = View.VISIBLE
            }
        }
        // Only non-third-party screens use the local countdown; a third-party ad ends via
        // onDismissed instead, unless it failed.
        if (StartupAdManager.isThirdPartyAd().not() || startupSystem.hasError) {
            // A countdown still running from an earlier setupViews stops before the new one starts.
            stopCountdown()
            // The listener sets countdown to null before removeStartupView, so that call's
            // stopView finds nothing to reset.
            countdown = CountdownHandler(object : CountdownHandler.Listener {
                override fun onFinished() {
                    // 倒计时结束，通知游戏启动页结束
                    LogUtil.w(logTag, "END_SPLASH")
                    if (StartupViewPao.isShowNineLogoView().not()) {
                        GameCallbackManager.gameCallback("END_SPLASH")
                    }
                    countdown = null
                    startupSystem.removeStartupView()
                }
            })
            // tick starts the countdown, and startCountdown calls tick again to resume it after
            // pauseCountdown.
            countdown!!.tick()
        }
        if (App.get().isScreenVertical) {
            layoutPortrait()
        } else {
            layoutLandscape()
        }
    }

    /**
     * 显示Logo。
     */
    private fun showLogo() {
        logoView = rootView.findViewById(R.id.iv_logo)
        logoView!!.setImageResource(R.drawable.plugin_startupre_logo)
        logoView!!.visibility = View.VISIBLE
    }

    /**
     * 绑定点击事件监听器。
     */
    private fun bindClickListener() {
        backgroundView?.setOnClickListener(this)
    }

    /**
     * 横屏布局。
     */
    private fun layoutLandscape() {
        // A wide side margin unit (84 or more) gives a 168 margin and also shows the bbs image at
        // the end of this method.
        val marginLR = if (App.getPhoneConf().marginLRUnit >= 84) 168f else 0f
        val adHeight = App.getPhoneConf().heightUnit * 1f
        // The ad frame keeps a 900:1920 width-to-height ratio, so a heightUnit of 1080 gives an
        // adWidth of 506.25.
        val adWidth = 900 * adHeight / 1920.toFloat()
        AutoLayoutUtil.setRelativeSizeAndMargin(
            adFrame,
            adWidth, adHeight,
            marginLR, 0f,
            0f, 0f
        )
        if (logoView != null) {
            AutoLayoutUtil.setRelativeSize(logoView, 825f, 335f)
        }
        if (adTipView != null) {
            AutoLayoutUtil.setRelativeSizeAndMargin(adTipView, 77f, 42f, 0f, 0f, 20f, 55f)
        }
        // Scale factor against a 1920 height, e.g. 0.5625 for a heightUnit of 1080.
        val scalePhoneHW = App.getPhoneConf().heightUnit * 1f / 1920.toFloat()
        AutoLayoutUtil.setTextSize(copyrightText, 42)
        var copyrightHeight = 54 * scalePhoneHW
        val copyrightWidth = App.getPhoneConf().widthUnit.toFloat() - adWidth - marginLR
        if (copyrightWidth >= copyrightHeight) {
            copyrightHeight = copyrightWidth
        }
        AutoLayoutUtil.setRelativeSizeAndMargin(
            copyrightText,
            copyrightHeight, 0f,
            0f, 0f,
            0f, 0f
        )
        if (StartupAdManager.isF2Enabled()) {
            var logoWidth = 180 * scalePhoneHW
            var logoSize = "CENTER"
            if (logoWidth > copyrightHeight) {
                logoSize = "LEFT"
            }
            val logoBitmap = StartupAdManager.loadF2Logo(App.get(), logoSize)
            if (logoBitmap != null) {
                channelLogoView = rootView.findViewById(R.id.iv_channel_logo)
                channelLogoView!!.setImageBitmap(logoBitmap)
                channelLogoView!!.visibility = View.VISIBLE
            }
            if (channelLogoView != null) {
                if (logoWidth <= copyrightHeight) {
                    logoWidth = scalePhoneHW * 233.99998f
                    if (copyrightHeight < logoWidth) {
                        logoWidth = copyrightHeight
                    }
                }
                var logoMarginLeft = 0.5f * (copyrightHeight - logoWidth)
                var logoMarginTop = 0f
                // A negative margin can arise only in the "LEFT" case, where the logo is wider
                // than the space; the logo is then placed with a margin of 27 instead of being
                // centered.
                if (logoMarginLeft < 0) {
                    logoMarginLeft = 0f
                    logoMarginTop = 27f
                }
                AutoLayoutUtil.setRelativeSizeAndMargin(
                    channelLogoView,
                    logoWidth * 1.56f, logoWidth,
                    logoMarginTop, 0f,
                    0f, logoMarginLeft
                )
            }
        }
        if (marginLR > 0) {
            val bbsView = rootView.findViewById<ImageView>(R.id.iv_bbs)
            // The bbs image is 520 wide for the "zh" language and 298 for any other.
            val logoWidth = if (UIUtil.getLanguage() == "zh")
                520f
            else
                298f
            AutoLayoutUtil.setRelativeSizeAndMargin(
                bbsView,
                logoWidth, 80f,
                64f, 44f,
                0f, 0f
            )
            bbsView.visibility = View.VISIBLE
        }
    }

    /**
     * 竖屏布局。
     */
    private fun layoutPortrait() {
        val adWidth = App.getPhoneConf().widthUnit.toFloat()
        val scalePhoneHW = App.getPhoneConf().heightUnit * 1f / 1920.toFloat()
        // The 1520*scale frame is wider than most screens, so for local content a negative margin
        // centers it; width 1080 and height 1920 give a margin of -220, while a third-party ad
        // uses 0.
        var adMarginLeft = if (StartupAdManager.isThirdPartyAd()) 0f
        else -(1520 * scalePhoneHW - adWidth) / 2
        val adHeight: Float = 1800 * scalePhoneHW
        val copyrightMarginBottom = adHeight
        val copyrightHeight = 120 * scalePhoneHW
        AutoLayoutUtil.setRelativeSizeAndMargin(
            adFrame,
            1520 * scalePhoneHW, adHeight,
            adMarginLeft, 0f,
            adMarginLeft, 0f
        )
        if (logoView != null) {
            AutoLayoutUtil.setRelativeSize(logoView, 676f, 356f)
        }
        if (adTipView != null) {
            // Subtracting adMarginLeft offsets the frame's shift, e.g. 25 - (-220) = 245.
            AutoLayoutUtil.setRelativeSizeAndMargin(
                adTipView,
                96f, 52f,
                0f, 0f,
                25f - adMarginLeft, 25f
            )
        }
        if (StartupAdManager.isF2Enabled()) {
            val logoBitmap = StartupAdManager.loadF2Logo(App.get(), "LEFT")
            if (logoBitmap != null) {
                channelLogoView = rootView.findViewById(R.id.iv_channel_logo)
                channelLogoView!!.setImageBitmap(logoBitmap)
                channelLogoView!!.visibility = View.VISIBLE
            }
            if (channelLogoView != null) {
                var logoHeight = App.getPhoneConf().heightUnit - copyrightMarginBottom
                if (logoHeight < copyrightHeight) {
                    logoHeight = copyrightHeight
                }
                AutoLayoutUtil.setRelativeSizeAndMargin(
                    channelLogoView,
                    412f, 264f,
                    27f, 0f,
                    0f, logoHeight
                )
            }
        }
        AutoLayoutUtil.setTextSize(copyrightText, 36)
        AutoLayoutUtil.setRelativeSize(
            copyrightText, adWidth, copyrightHeight
        )
    }


    /**
     * 开始倒计时。
     */
    fun startCountdown() {
        // Does nothing when no local countdown was created, e.g. for a third-party ad without an
        // error.
        if (countdown != null) {
            countdown!!.tick()
        }
    }

    /**
     * 暂停倒计时。
     */
    fun pauseCountdown() {
        if (countdown != null) {
            countdown!!.pause()
        }
    }

    /**
     * 停止倒计时。
     */
    fun stopCountdown() {
        if (countdown != null) {
            // Resets the handler but keeps the reference, so a later startCountdown can tick it
            // again.
            countdown!!.reset()
        }
    }

    /**
     * 处理点击事件。
     *
     * @param v 点击的View。
     */
    override fun onClick(v: View?) {
        // Only the local ad background reacts to a tap; logo and third-party screens never set
        // backgroundView.
        if (v == backgroundView) {
            LogUtil.i(logTag, "onclick")
            StartupAdManager.onAdClicked()
        }
    }
}
