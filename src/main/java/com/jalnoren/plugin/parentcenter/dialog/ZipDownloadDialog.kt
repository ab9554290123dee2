/*
 * Downloads the reminder videos. onStart asks the server for a VideoZipBean, download() fetches
 * the zip into ResourceDir, unzip() extracts it and checks that all four video files exist, and
 * finish() reports the result. The network and download callbacks run off the main thread, so
 * finish() posts to the UI thread before it saves the bean or shows the toast and calls
 * failCallback. Every path ends in dismiss().
 */
package com.jalnoren.plugin.parentcenter.dialog

import android.app.AlertDialog
import android.content.Context
import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.plugin.parentcenter.bean.VideoZipBean
import com.jalnoren.plugin.parentcenter.listener.FailCallback
import com.jalnoren.plugin.parentcenter.userdata.VideoZipManager
import com.jalnoren.plugin.parentcenter.util.ApiUrls
import com.jalnoren.plugin.parentcenter.util.JsonUtil
import com.jalnoren.plugin.parentcenter.util.ResourceDir
import com.jalnoren.utils.ToastUtil
import com.jalnoren.utils.UIUtil
import com.jalnoren.utils.ZipUtil
import com.jalnoren.utils.downloadutils.DownloadManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * 下载提醒视频：取得视频包，下载 zip 解压到资源目录，保存各视频的路径后关闭；失败时告诉调用方
 */
class ZipDownloadDialog(context: Context, private val failCallback: FailCallback?) : AlertDialog(context) {

    init {
        setMessage(context.getString(R.string.pc_video_downloading, 0))
    }

    override fun onStart() {
        super.onStart()
        // Each onStart sends a new request, so showing the dialog again fetches the data again.
        val request = Request.Builder().url(ApiUrls.buildUrl("ParentsCenter/getRemindVideo")).build()
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                finish(null)
            }

            override fun onResponse(call: Call, response: Response) {
                // use() closes the response; a non-2xx reply or a missing body gives null, which
                // counts as a failure.
                val json = response.use { if (it.isSuccessful) it.body()?.string() else null }
                val bean = json?.let { JsonUtil.fromJson(it, VideoZipBean::class.java) }
                // A null bean or a missing zip_url ends as a failure without starting any
                // download.
                if (bean?.zip_url == null) finish(null) else download(bean)
            }
        })
    }

    private fun download(bean: VideoZipBean) {
        val dir = ResourceDir.getDir()
        val info = DownloadManager.get().getDownloadInfo(bean.zip_url, ".zip", "video", dir)
        DownloadManager.get().singleDownload(info) {
            when (it.state) {
                // Progress is shown only when the total size is known: curSize 512 of totalSize
                // 2048 gives 25 percent, and the text update is posted to the UI thread.
                1 -> if (it.totalSize > 0) {
                    val percent = (it.curSize * 100 / it.totalSize).toInt()
                    UIUtil.postTaskSafely { setMessage(context.getString(R.string.pc_video_downloading, percent)) }
                }
                // State 5 unzips the file at path + suffix; any state other than 1 or 5 ends as a
                // failure.
                5 -> finish(unzip(it.path + it.suffix, dir, bean))
                else -> finish(null)
            }
        }
    }

    private fun unzip(zip: String, dir: String, bean: VideoZipBean): VideoZipBean? {
        return try {
            ZipUtil.unzip(zip, dir)
            // The zip is deleted once extracted, whether or not the video check then passes.
            File(zip).delete()
            // 不是 zip（如错误页）时解不出文件也不抛异常：缺了 bean 所说的视频就算失败
            if (listOf(bean.brush_url, bean.eat_url, bean.siesta_url, bean.sitting_url).all { File("$dir$it").isFile }) bean else null
        } catch (e: IOException) {
            null
        }
    }

    private fun finish(bean: VideoZipBean?) {
        UIUtil.postTaskSafely {
            if (bean != null) {
                VideoZipManager.setVideoZip(bean)
            } else {
                ToastUtil.toastShort(context.getString(R.string.pc_video_download_failed))
                failCallback?.fail()
            }
            dismiss()
        }
    }
}
