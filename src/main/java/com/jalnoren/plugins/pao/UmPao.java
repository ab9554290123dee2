/*
 * Forwards a one-pair event to UmengAnalytics with the ad flag off, so it writes no ad log line.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.umeng.UmengAnalytics;

/**
 * 友盟统计的入口
 */
public class UmPao {

    public static void sendEventWithMap(String eventId, String key, String value) {
        UmengAnalytics.get().sendEventWithMap(eventId, key, value);
    }
}
