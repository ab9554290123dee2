package com.jalnoren.utils.downloadutils;

/**
 * 下载任务：state 1 下载中、4 失败、5 完成；path 为保存路径（不含后缀），文件为 path + suffix
 */
public class DownloadInfo {
    public String url;
    public String path;
    public String suffix;
    public int state;
    public long curSize;
    public long totalSize;

    /**
     * Written by caller threads and read by the download thread, hence volatile.
     */
    volatile boolean canceled;
    volatile DownloadManager.DownloadListener listener;
}
