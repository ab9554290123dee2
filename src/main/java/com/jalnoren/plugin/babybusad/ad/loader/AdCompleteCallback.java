/*
 * AdStrategy.unzipAd calls this on its worker thread after extraction and zip deletion succeed; it
 * is not called on IOException.
 */
package com.jalnoren.plugin.babybusad.ad.loader;

import com.jalnoren.bean.ADDetailBean;

/**
 * 广告素材解压完成
 */
public interface AdCompleteCallback {
    void onComplete(ADDetailBean bean);
}
