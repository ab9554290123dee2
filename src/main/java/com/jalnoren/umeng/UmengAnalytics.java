/*
 * Eagerly created singleton around MobclickAgent. Events go to MobclickAgent with the App instance
 * as context. The overloads with isAd set also write a LogUtil.ad line at level 2.
 * sendEvent4Aiolos skips Umeng and records to Aiolos only.
 */
package com.jalnoren.umeng;

import com.jalnoren.aiolos.Aiolos;
import com.jalnoren.app.App;
import com.jalnoren.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计；label 可为 null
 */
public class UmengAnalytics {

    private static final UmengAnalytics instance = new UmengAnalytics();

    public static UmengAnalytics get() {
        return instance;
    }

    /**
     * appkey 取自 meta-data UMENG_APPKEY，渠道取自 UMENG_CHANNEL
     */
    public void init() {
        App app = App.get();
        MobclickAgent.init(app, app.METADATA.getString("UMENG_APPKEY"), app.channel);
    }

    public void sendEvent(String eventId) {
        MobclickAgent.onEvent(App.get(), eventId);
    }

    public void sendEvent(String eventId, String label) {
        sendEvent(eventId, label, false);
    }

    /**
     * @param isAd 广告事件，同时写入广告日志
     */
    public void sendEvent(String eventId, String label, boolean isAd) {
        MobclickAgent.onEvent(App.get(), eventId, label);
        if (isAd) {
            // For eventId "play" and label "x" the log reads "umeng play:x"; a null label prints
            // as "null".
            LogUtil.ad("umeng " + eventId + ":" + label, 2);
        }
    }

    public void sendEventWithMap(String eventId, String key, String value) {
        sendEventWithMap(eventId, key, value, false);
    }

    public void sendEventWithMap(String eventId, String key, String value, boolean isAd) {
        // A fresh one-entry map is built per call; key "from" with value "home" sends {from=home}
        // and logs "umeng evt:{from=home}" for eventId "evt".
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        MobclickAgent.onEvent(App.get(), eventId, map);
        if (isAd) {
            LogUtil.ad("umeng " + eventId + ":" + map, 2);
        }
    }

    /**
     * 只发给 Aiolos 的事件
     */
    public void sendEvent4Aiolos(String eventId, String arg1, String arg2) {
        Aiolos.getInstance().recordEvent(eventId, arg1, arg2);
    }
}
