package com.jalnoren.plugin.download.resource;

import com.jalnoren.app.C;
import com.jalnoren.utils.SDCardUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.ZipUtil;
import com.jalnoren.utils.downloadutils.DownloadInfo;
import com.jalnoren.utils.downloadutils.DownloadManager;

import java.io.File;

/**
 * Describe：资源下载
 */
public class ResourceDownloader {

    /**
     * Holds only the latest task; a new download replaces it, so cancelDownload stops just the
     * most recent one.
     */
    public static DownloadInfo currentTask;

    /**
     * 下载资源
     *
     * @param url      资源地址
     * @param savePath 资源存储路径
     * @param suffix   后缀名
     */
    public static void download(String url, String savePath, String suffix) {

        String name = "resource";
        String dstDir = savePath;
        if (".apk".equals(suffix)) {
            // For APKs the file name without extension becomes the task name, for example
            // ".../foo.apk" gives "foo". savePath must contain "/" and "." or substring throws.
            name = savePath.substring(savePath.lastIndexOf("/") + 1, savePath.lastIndexOf("."));
            dstDir = C.Path.WONDERLAND_APK_PATH + "/";
        }

        currentTask = DownloadManager.get()
                .getDownloadInfo(url, suffix, name, dstDir);

        DownloadManager.get().singleDownload(currentTask, new DownloadManager.DownloadListener() {
            @Override
            public void doDownload(DownloadInfo info) {
                if (info.state == 1) {
                    // Percent is computed in long to avoid int overflow; an unknown or 0 size gives 0.
                    SpUtil.putString("progress", String.valueOf(info.totalSize > 0 ? info.curSize * 100L / info.totalSize : 0));
                } else if (info.state == 4) {
                    SpUtil.putString("progress", "-1");
                } else if (info.state == 5) {
                    SpUtil.putString("progress", "100");
                }
            }
        });
    }

    /**
     * 对下载后的资源进行解压
     *
     * @param folderPath 资源存储路径
     */
    public static void unzipResource(String folderPath) {
        String name = "resource";
        // Expects the archive at folderPath/resource.zip and extracts it into folderPath/resource.
        String resourcePath = folderPath + "/" + name;

        File zipFile = new File(resourcePath + ".zip");
        // If unzipping throws, unzip_Status becomes "-1" and the zip is not deleted.
        try {
            unzip(zipFile, resourcePath);
        } catch (Exception e) {
            e.printStackTrace();
            SpUtil.putString("unzip_Status", "-1");
        }
    }

    /**
     * 对下载好的zip文件进行解压
     *
     * @param dstZip 目标zip文件
     * @param dstPath 存放路径
     * @throws Exception
     */
    private static void unzip(File dstZip, String dstPath) throws Exception {
        //0标记解压中，1标记解压完成
        SpUtil.putString("unzip_Status", "0");
        //解压并删除
        ZipUtil.unzip(dstZip, dstPath);
        // The zip is deleted only after extraction returns, and the status becomes "1" only after
        // that.
        SDCardUtil.deleteFile4SDCard(dstZip.getAbsolutePath());
        SpUtil.putString("unzip_Status", "1");
    }

    /**
     * 取消下载
     */
    public static void cancelDownload() {
        if (currentTask != null) {
            DownloadManager.get().cancel(currentTask, null);
        }
    }

}
