/*
 * Asks a server whether this app build has an update, keeps the answer in SpUtil and serves it to
 * the UI. checkUpdate posts the package name, version code and channel, and UpdateCallback passes
 * the first returned entry to handleUpdateData. handleUpdateData compares the entry with the
 * stored JSON, may start an image download into a folder under updateDir, and saves the entry plus
 * that folder's modification time. Being offline, a failed call, a response without status "1" and
 * data, or an entry with isUpdate false each wipe both keys and the folder. The public getters
 * read cachedUpdateData, which only hasUpdate fills, so hasUpdate must run first.
 */
package com.jalnoren.plugin.babybusupdate.check

import android.graphics.Bitmap
import android.text.TextUtils
import com.jalnoren.app.App
import com.jalnoren.app.C
import com.jalnoren.plugin.babybusupdate.api.ApiHolder
import com.jalnoren.plugin.babybusupdate.bean.UpdateDataBean
import com.jalnoren.plugin.babybusupdate.bean.UpdateInfoBean
import com.jalnoren.utils.BBFileUtil
import com.jalnoren.utils.BitmapUtil
import com.jalnoren.utils.LogUtil
import com.jalnoren.utils.MarketUtil
import com.jalnoren.utils.NetUtil
import com.jalnoren.utils.SpUtil
import com.jalnoren.utils.StringUtil
import com.jalnoren.utils.UrlUtil
import com.jalnoren.utils.downloadutils.DownloadInfo
import com.jalnoren.utils.downloadutils.DownloadManager
import com.google.gson.Gson
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 描述：宝宝巴士更新管理器
 */
object UpdateManager {

    private const val logTag = "PluginJalnorenUpdate"
    private var updateDir = C.Path.SELF_PATH + "/babybusupdate/"
    private const val updateDataKey = "PLUGINBABYBUSUPDATE_UPDATEDATA"
    /**
     * Holds the image folder's modification time in seconds as text, or emptyValue when there is
     * no image or the download failed; isImageOutdated compares it with the folder's current time.
     */
    private const val fileAgeTimeKey = "PLUGINBABYBUSUPDATE_FILESAGETIME"
    private val emptyValue = "EMPTY"
    /**
     * Only hasUpdate assigns this, from the stored JSON, and nothing here resets it.
     */
    private var cachedUpdateData: UpdateDataBean? = null

    /**
     * 检测更新
     */
    fun checkUpdate() {
        val url = UrlUtil.getURL4JalnorenManager() + "api.php/v4/get_force_update"
        requestUpdateInfo(url)
    }

    private fun requestUpdateInfo(url: String) {
        // Without a network the stored record and any downloaded image are dropped rather than
        // kept from an earlier check.
        if (!NetUtil.isNetActive()) {
            clearUpdateData()
            return
        }

        val packageName = App.get().packageName
        val versionCode = App.get().versionCode.toString()
        val channel = App.get().channel

        // If getApi returns null, no request is sent and nothing is cleared; otherwise the result
        // arrives later in UpdateCallback.
        ApiHolder.getApi()?.getUpdateInfo(url, "2", packageName, versionCode, channel)
            ?.enqueue(UpdateCallback())
    }

    private fun handleUpdateData(updateData: UpdateDataBean) {
        LogUtil.e(logTag, updateData.isUpdate.toString())

        if (!updateData.isUpdate) {
            clearUpdateData()
            return
        }

        // An unchanged entry whose folder still matches its saved time is left alone, so the image
        // is not downloaded again.
        if (!needsUpdate(updateData)) {
            return
        }

        // downloadImage rewrites image and folderPath to local paths before saveUpdateData runs,
        // so the stored JSON points at the local file. The time saved here is the folder's time at
        // this moment, and UpdateDownloadListener saves again when the download ends.
        if (!TextUtils.isEmpty(updateData.image)) {
            downloadImage(updateData)
        }
        saveUpdateData(updateData)
    }

    /**
     * The image path itself is not compared, only imageUpdateTime, so a new image is noticed
     * through that field.
     */
    private fun isSameUpdate(newData: UpdateDataBean, oldData: UpdateDataBean): Boolean {
        return newData.isUpdate == oldData.isUpdate
                && newData.isForce == oldData.isForce
                && newData.imageUpdateTime == oldData.imageUpdateTime
                && oldData.appUrl == newData.appUrl
    }

    private fun needsUpdate(newData: UpdateDataBean): Boolean {
        val dataJson = SpUtil.getString(updateDataKey, "")
        if (TextUtils.isEmpty(dataJson)) return true

        val oldData = Gson().fromJson(dataJson, UpdateDataBean::class.java) ?: return true
        // Example: all four fields equal, stored time "12345", folder now modified at 12346 s, so
        // the result is true and the image is fetched again.
        return !isSameUpdate(newData, oldData)
                || (!TextUtils.isEmpty(oldData.image) && isImageOutdated(oldData))
    }

    private fun isImageOutdated(updateData: UpdateDataBean): Boolean {
        val savedTime = SpUtil.getString(fileAgeTimeKey, "")
        // Plain string equality decides this, so emptyValue never matches, and a missing folder
        // gives "", which matches only a saved "".
        return savedTime != getFileModifiedTime(updateData.folderPath)
    }

    private fun clearUpdateData() {
        SpUtil.putString(updateDataKey, "")
        SpUtil.putString(fileAgeTimeKey, "")
        BBFileUtil.removeDirectory(updateDir)
    }

    private fun downloadImage(updateData: UpdateDataBean) {
        // The remote URL is built from the server-relative image path before that field is
        // overwritten with the local path below.
        val imageUrl = UrlUtil.getUrl4ResourceUrl() + updateData.image
        val imageName = StringUtil.getFileNameWithOutExtension(updateData.image)
        updateData.folderPath = updateDir + imageName
        updateData.image = updateData.folderPath + "/" + StringUtil.getFileName(updateData.image)

        DownloadManager.get().run {
            val downloadInfo = getDownloadInfo(imageUrl, null, null, updateData.folderPath)
            // The listener keeps this same updateData object, which already holds the local paths.
            singleDownload(downloadInfo, UpdateDownloadListener(updateData))
        }
    }

    private fun saveUpdateData(updateData: UpdateDataBean) {
        SpUtil.putString(updateDataKey, Gson().toJson(updateData))
        val age = if (TextUtils.isEmpty(updateData.image) || TextUtils.isEmpty(updateData.folderPath)) {
            emptyValue
        } else {
            getFileModifiedTime(updateData.folderPath)
        }
        SpUtil.putString(fileAgeTimeKey, age)
    }

    private fun getFileModifiedTime(folderPath: String?): String {
        val file = File(folderPath)
        return if (file.exists()) {
            (file.lastModified() / 1000).toString()
        } else {
            ""
        }
    }

    private fun onDownloadFailed(updateData: UpdateDataBean) {
        SpUtil.putString(updateDataKey, Gson().toJson(updateData))
        // The entry is still stored, but emptyValue never equals a time string, so hasUpdate
        // rejects it and the next check downloads again.
        SpUtil.putString(fileAgeTimeKey, emptyValue)
    }

    // ==================== Public methods ====================

    /**
     * 检测是否有更新
     */
    fun hasUpdate(): Boolean {
        if (cachedUpdateData == null) {
            val dataJson = SpUtil.getString(updateDataKey, "")
            if (!TextUtils.isEmpty(dataJson)) {
                val updateData = Gson().fromJson(dataJson, UpdateDataBean::class.java)
                // A record with an image is accepted only while its folder time still matches.
                // Otherwise nothing is cached and the next call reads SpUtil again.
                if (updateData != null && 
                    (TextUtils.isEmpty(updateData.image) || !isImageOutdated(updateData))) {
                    cachedUpdateData = updateData
                    return true
                }
            }
            return false
        }
        // Once a record is cached, its flag is returned without rereading SpUtil or checking the
        // image.
        return cachedUpdateData!!.isUpdate
    }

    /**
     * 打开应用市场更新
     */
    fun openMarket() {
        // appUrl is null until hasUpdate has cached a record.
        MarketUtil.updateLink(
            cachedUpdateData?.appUrl,
            App.get().packageName,
            App.get().packName,
            "36|",
            1
        )
    }

    /**
     * 检测是否是强制更新
     */
    fun isForceUpdate(): Boolean {
        return cachedUpdateData?.isForce ?: false
    }

    /**
     * 获取更新图片
     */
    fun getUpdateImage(): Bitmap? {
        val imagePath = cachedUpdateData?.image
        // The path is the local one written by downloadImage, and the result is null when nothing
        // is cached or the file check fails.
        return if (!TextUtils.isEmpty(imagePath) && BBFileUtil.checkFile(imagePath)) {
            BitmapUtil.getBitmapFromPath(imagePath)
        } else null
    }

    // ==================== Inner classes ====================

    private class UpdateDownloadListener(private val updateData: UpdateDataBean) : DownloadManager.DownloadListener {
        override fun doDownload(downloadInfo: DownloadInfo) {
            // State 5 saves the record with the folder's time, state 4 goes to onDownloadFailed,
            // and other states are ignored.
            when (downloadInfo.state) {
                5 -> saveUpdateData(updateData)
                4 -> onDownloadFailed(updateData)
            }
        }
    }

    private class UpdateCallback : Callback<UpdateInfoBean> {
        override fun onResponse(call: Call<UpdateInfoBean>?, response: Response<UpdateInfoBean>?) {
            val updateInfo = response?.body()
            // Only the first entry of data is used. A missing body, a status other than "1", or a
            // null or empty list clears the stored data.
            if (updateInfo == null || "1" != updateInfo.status || 
                updateInfo.data == null || updateInfo.data!!.isEmpty()) {
                clearUpdateData()
                return
            }
            handleUpdateData(updateInfo.data!![0])
        }

        override fun onFailure(call: Call<UpdateInfoBean>?, t: Throwable?) {
            LogUtil.e(logTag, call.toString())
            // A failed call clears the stored data too, so no earlier update stays on record.
            clearUpdateData()
        }
    }
}
