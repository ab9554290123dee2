package com.baidu.mobad.feeds;

import android.view.View;

import org.json.JSONObject;

/**
 * Stand-in for the Baidu ad SDK's native ad: the fields the ad server sent; impressions and clicks
 * are reported back to it.
 */
public class NativeResponse {

    private final JSONObject ad;

    NativeResponse(JSONObject ad) {
        this.ad = ad;
    }

    public String getImageUrl() {
        return ad.optString("image_url");
    }

    public String getIconUrl() {
        return ad.optString("icon_url");
    }

    public String getTitle() {
        return ad.optString("title");
    }

    public String getDesc() {
        return ad.optString("desc");
    }

    public boolean isDownloadApp() {
        return ad.optBoolean("download");
    }

    public void recordImpression(View view) {
        BaiduNative.report("impression", ad.optString("id"));
    }

    public void handleClick(View view) {
        BaiduNative.report("click", ad.optString("id"));
    }
}
