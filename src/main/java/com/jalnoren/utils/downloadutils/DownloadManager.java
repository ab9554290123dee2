/*
 * Downloads one URL per call on a new thread with a shared OkHttpClient. It writes to the target
 * name plus ".tmp" and renames that file into place when done. Progress travels through the
 * DownloadInfo itself: report sets its state and calls its listener on the download thread. The
 * states are 1 at the start and at each 1% step, 5 once the file is in place, and 4 on any I/O
 * error or cancel. cancel only sets a flag that the copy loop checks after each read.
 */
package com.jalnoren.utils.downloadutils;

import com.jalnoren.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载：在后台线程下载到 "文件.tmp"，完成后改名；状态通过 DownloadListener 回调（后台线程）
 */
public class DownloadManager {

    public interface DownloadListener {
        void doDownload(DownloadInfo info);
    }

    private static final DownloadManager instance = new DownloadManager();
    private final OkHttpClient client = new OkHttpClient();

    public static DownloadManager get() {
        return instance;
    }

    /**
     * 生成下载任务，name 或 suffix 为 null 时取自 url 的文件名
     *
     * @param suffix 后缀名，如 ".zip"
     * @param dir    存放目录
     */
    public DownloadInfo getDownloadInfo(String url, String suffix, String name, String dir) {
        // Defaults come from the text after the last "/". For ".../a.zip" with a null suffix and
        // name, the suffix is ".zip" and the path is dir/a. With no dot, the suffix is empty and
        // the whole segment becomes the name.
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        DownloadInfo info = new DownloadInfo();
        info.url = url;
        info.suffix = suffix != null ? suffix : dot < 0 ? "" : fileName.substring(dot);
        info.path = new File(dir, name != null ? name : dot < 0 ? fileName : fileName.substring(0, dot)).getPath();
        return info;
    }

    public void singleDownload(final DownloadInfo info, DownloadListener listener) {
        info.listener = listener;
        // Cleared so that a DownloadInfo cancelled earlier can be downloaded again.
        info.canceled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        }).start();
    }

    /** 停止下载（已下载部分留在 .tmp 中）；listener 不为 null 时收到失败状态 */
    public void cancel(DownloadInfo info, DownloadListener listener) {
        info.listener = listener;
        info.canceled = true;
    }

    private void download(DownloadInfo info) {
        File file = new File(info.path + info.suffix);
        File tmp = new File(file.getPath() + ".tmp");
        info.curSize = 0;
        try (Response response = client.newCall(new Request.Builder().url(info.url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                // Thrown so that the catch below reports state 4.
                throw new IOException(response.code() + " " + info.url);
            }
            // contentLength is -1 when unknown, which disables the percentage reports in the loop.
            info.totalSize = body.contentLength();
            tmp.getParentFile().mkdirs();
            report(info, 1);
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                long percent = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // A cancel detected here also ends as state 4 through the catch, leaving the
                    // partial .tmp file in place.
                    if (info.canceled) {
                        throw new IOException("canceled " + info.url);
                    }
                    out.write(buffer, 0, n);
                    info.curSize += n;
                    // 进度每增加 1% 回调一次；100% 等文件就位后以完成（5）回调
                    if (info.totalSize > 0 && info.curSize < info.totalSize && info.curSize * 100 / info.totalSize > percent) {
                        percent = info.curSize * 100 / info.totalSize;
                        report(info, 1);
                    }
                }
            }
            // Removes any earlier copy of the target first, so the rename does not collide with
            // it.
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new IOException("rename failed " + file);
            }
            report(info, 5);
        } catch (IOException e) {
            LogUtil.e(e);
            report(info, 4);
        }
    }

    private void report(DownloadInfo info, int state) {
        info.state = state;
        // Read once into a local, so a listener swapped by cancel on another thread cannot change
        // between the null check and the call.
        DownloadListener listener = info.listener;
        if (listener != null) {
            listener.doDownload(info);
        }
    }
}
