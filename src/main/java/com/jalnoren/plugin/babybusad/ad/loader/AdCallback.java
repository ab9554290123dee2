/*
 * Download hooks with empty defaults, so subclasses override only the ones they need.
 * AdStrategy.download calls onStart first, and an empty URL also ends in the failure pair.
 */
package com.jalnoren.plugin.babybusad.ad.loader;

import com.jalnoren.bean.ADDetailBean;
import com.jalnoren.utils.downloadutils.DownloadInfo;

/**
 * 广告资源下载的回调（后台线程）：完成时 onDownloaded 与 onSuccess，失败时 onDownloadFailed 与 onFailure
 */
public abstract class AdCallback {

    public void onStart(ADDetailBean bean) {
    }

    public void onDownloaded(ADDetailBean bean, DownloadInfo info) {
    }

    public void onDownloadFailed(ADDetailBean bean, DownloadInfo info) {
    }

    public void onSuccess(ADDetailBean bean, DownloadInfo info) {
    }

    public void onFailure(ADDetailBean bean, DownloadInfo info) {
    }
}
