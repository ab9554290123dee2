package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Umeng's analytics agent (the vendor SDK is not served): keeps the key and channel
 * it was started with and each event sent, in memory, so a run can show them.
 */
public class MobclickAgent {

    public static String appKey;
    public static String channel;
    /** "id", "id label" or "id {key=value}" per event, oldest first */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, String appKey, String channel) {
        MobclickAgent.appKey = appKey;
        MobclickAgent.channel = channel;
    }

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        events.add(eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        events.add(eventId + " " + map);
    }
}
