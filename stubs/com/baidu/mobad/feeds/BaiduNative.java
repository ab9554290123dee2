/*
 * Loads native ads from a JSON list served on localhost, where the Baidu SDK asks Baidu's own ad
 * servers; the listener hears back on the main thread, and an empty list or any error gives
 * LOAD_AD_FAILED.
 */
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mobads.AdView;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu ad SDK's native-ad loader: asks the stand-in ad server on this machine
 * (http://localhost/mobads/) for the ads of a unit and answers on the main thread.
 */
public class BaiduNative {

    static final String SERVER = "http://localhost/mobads/";

    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> responses);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private final BaiduNativeNetworkListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public BaiduNative(Context context, String adUnitId, BaiduNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    /**
     * The parameters are ignored here, while the Baidu SDK applies them to the request.
     */
    public void makeRequest(RequestParameters parameters) {
        new Thread(() -> {
            List<NativeResponse> ads = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(get("native?appsid=" + encode(AdView.getAppSid()) + "&adid=" + encode(adUnitId)));
                for (int i = 0; i < array.length(); i++) {
                    ads.add(new NativeResponse(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                ads.clear();
            }
            main.post(() -> {
                if (ads.isEmpty()) {
                    listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
                } else {
                    listener.onNativeLoad(ads);
                }
            });
        }).start();
    }

    static void report(String event, String id) {
        new Thread(() -> {
            try {
                get(event + "?id=" + encode(id));
            } catch (IOException ignored) {
                // 统计失败不影响展示
            }
        }).start();
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    private static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
