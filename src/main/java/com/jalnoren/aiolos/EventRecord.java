/*
 * One event as collected; toJson maps each field to a three-letter key for the cache file.
 * eventTime is fixed at construction, so a record carries the time it was created, not the time it
 * is written or sent.
 */
package com.jalnoren.aiolos;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条事件记录
 */
class EventRecord {

    private String eventId;
    private String eventValue;
    private String eventUid;
    private String eventExtra;
    private String eventType;
    private String appVersion;
    // 记录时间、计时事件的时长（s）
    private final long eventTime = Clock.currentTimeSeconds();
    /**
     * Stays 0 unless set; EventCache sets it only for timed events.
     */
    private long eventDuration;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public void setEventUid(String eventUid) {
        this.eventUid = eventUid;
    }

    public void setEventExtra(String eventExtra) {
        this.eventExtra = eventExtra;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventDuration(long eventDuration) {
        this.eventDuration = eventDuration;
    }

    public JSONObject toJson() throws JSONException {
        // A field that is null is left out, since JSONObject.put with a null value removes the
        // key.
        return new JSONObject()
                .put("eid", eventId)
                .put("eva", eventValue)
                .put("eui", eventUid)
                .put("eex", eventExtra)
                .put("ety", eventType)
                .put("eav", appVersion)
                .put("etm", eventTime)
                .put("edu", eventDuration);
    }
}
