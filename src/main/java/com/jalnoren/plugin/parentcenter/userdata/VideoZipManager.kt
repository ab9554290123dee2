/*
 * Tracks where four resource files live on disk and decides when to offer their download. The zip
 * description, a VideoZipBean, is read once from PC_KeyChainUtils in init and is replaced by
 * setVideoZip, which writes it back as JSON. Each path getter joins ResourceDir.getDir() with one
 * relative url from that bean and returns the absolute path only when the file exists, else an
 * empty string. needsDownload treats any empty path as missing. showGate enqueues dialogs on
 * DialogQueue: when isMobileNetwork() is true a GateDialog comes first, and its confirm leads on
 * to ZipDownloadDialog while its cancel reports failure.
 */
package com.jalnoren.plugin.parentcenter.userdata

import android.content.Context
import android.text.TextUtils
import com.jalnoren.plugin.parentcenter.bean.VideoZipBean
import com.jalnoren.plugin.parentcenter.dialog.GateDialog
import com.jalnoren.plugin.parentcenter.dialog.ZipDownloadDialog
import com.jalnoren.plugin.parentcenter.growth.DialogQueue
import com.jalnoren.plugin.parentcenter.util.JsonUtil
import com.jalnoren.plugin.parentcenter.util.NetworkCheck
import com.jalnoren.plugin.parentcenter.util.ResourceDir
import com.jalnoren.plugin.parentcenter.listener.ConfirmDialogListener
import com.jalnoren.plugin.parentcenter.listener.FailCallback
import com.jalnoren.utils.PC_KeyChainUtils
import com.jalnoren.utils.ToastUtil
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * 视频 zip 资源管理
 */
object VideoZipManager {

    /**
     * Null when nothing is stored under "zip_address", and then every path getter returns "" and
     * needsDownload is true.
     */
    private var videoZip: VideoZipBean? = null

    init {
        val videoZipAddressStr = PC_KeyChainUtils.getValues("zip_address")
        if (!TextUtils.isEmpty(videoZipAddressStr)) {
            val type = object : TypeToken<VideoZipBean>() {}.type
            videoZip = JsonUtil.fromJson(videoZipAddressStr, type)
        }
    }

    /**
     * 判断是否需要下载
     * 缺一个都需要
     */
    fun needsDownload(): Boolean {
        // True when any one of the four files is missing; for example, brush, eat and siesta
        // present but sitting absent still gives true.
        return TextUtils.isEmpty(getBrushPath()) || TextUtils.isEmpty(getEatPath()) || TextUtils.isEmpty(getSiestaPath()) || TextUtils.isEmpty(getSittingPath())
    }

    /**
     * 是否需要提示下载视频
     */
    fun shouldShowTip(): Boolean {
        if (!ParentCenterHelper.isLoggedIn()) {
            return false
        }
        // No tip unless at least one of the baby alarm or sitting tip flags is on.
        if (!isBabyAlarmEnabled() && !isSittingTipEnabled()) {
            return false
        }
        return needsDownload()
    }

    fun isReady(): Boolean {
        if (!ParentCenterHelper.isLoggedIn()) {
            return false
        }
        return true
    }

    /**
     * 网络可用时弹出下载对话框，移动网络下先弹确认框
     */
    fun showGate(context: Context, failCallback: FailCallback?) {
        // Without a network only a toast is shown, and failCallback is not called.
        if (!NetworkCheck.isNetworkAvailable(context)) {
            ToastUtil.toastShort("当前网络不可用")
            return
        }
        if (NetworkCheck.isMobileNetwork()) {
            val gateDialog = GateDialog(context, GateCallback(context, failCallback))
            DialogQueue.enqueueDialog(gateDialog)
        } else {
            val zipDownloadDialog = ZipDownloadDialog(context, failCallback)
            DialogQueue.enqueueDialog(zipDownloadDialog)
        }
    }

    private class GateCallback(
        private val context: Context,
        private val failCallback: FailCallback?
    ) : ConfirmDialogListener {
        override fun confirm() {
            val zipDownloadDialog = ZipDownloadDialog(context, failCallback)
            DialogQueue.enqueueDialog(zipDownloadDialog)
        }

        override fun cancel() {
            failCallback?.fail()
        }
    }

    /**
     * 是否开启宝宝闹钟
     */
    fun isBabyAlarmEnabled(): Boolean {
        // The flag is on only for the exact value "1". An absent value defaults to "0" and reads
        // as off.
        return PC_KeyChainUtils.getValues("PC_BabyAlarm", "0") == "1"
    }

    /**
     * 是否开启坐姿提醒
     */
    fun isSittingTipEnabled(): Boolean {
        return PC_KeyChainUtils.getValues("PC_SittingTip", "0") == "1"
    }


    fun setVideoZip(videoZip: VideoZipBean) {
        this.videoZip = videoZip
        PC_KeyChainUtils.setKeyData("zip_address", JsonUtil.toJson(videoZip))
    }

    fun getBrushPath(): String {
        if (videoZip != null && !TextUtils.isEmpty(videoZip?.brush_url)) {
            // Plain concatenation with no separator added, so the url is appended directly to
            // whatever getDir() returns.
            val brushFile = File("${ResourceDir.getDir()}${videoZip?.brush_url}")
            if (brushFile.exists()) {
                return brushFile.absolutePath
            }
        }
        return ""
    }

    fun getEatPath(): String {
        if (videoZip != null && !TextUtils.isEmpty(videoZip?.eat_url)) {
            val eatFile = File("${ResourceDir.getDir()}${videoZip?.eat_url}")
            if (eatFile.exists()) {
                return eatFile.absolutePath
            }
        }
        return ""
    }

    fun getSiestaPath(): String {
        if (videoZip != null && !TextUtils.isEmpty(videoZip?.siesta_url)) {
            val siestaFile = File("${ResourceDir.getDir()}${videoZip?.siesta_url}")
            if (siestaFile.exists()) {
                return siestaFile.absolutePath
            }
        }
        return ""
    }

    fun getSittingPath(): String {
        if (videoZip != null && !TextUtils.isEmpty(videoZip?.sitting_url)) {
            val sittingFile = File("${ResourceDir.getDir()}${videoZip?.sitting_url}")
            if (sittingFile.exists()) {
                return sittingFile.absolutePath
            }
        }
        return ""
    }
}
