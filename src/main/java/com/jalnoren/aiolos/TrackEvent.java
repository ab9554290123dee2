/*
 * Plain holder for the fields of one tracked event, filled by EventTracker.addEvent and written to
 * the cache file under short JSON keys.
 */
package com.jalnoren.aiolos;

class TrackEvent {

    private String eventName;
    private String eventParam;
    /**
     * Seconds since the epoch as a string, written under "stc".
     */
    private String sendTime;
    private String packageName;
    private String spv;
    /**
     * Optional; only written to the file when it is neither null nor empty.
     */
    private String tcs;
    /**
     * Set only by the map overload of addEvent, from the value of a non-"tcs" entry; otherwise
     * null.
     */
    private String appCode;

    public String getEventName() {
        return this.eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventParam() {
        return this.eventParam;
    }

    public void setEventParam(String eventParam) {
        this.eventParam = eventParam;
    }

    public String getSendTime() {
        return this.sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Filled from AiolosConfig.trackVersion when an event is added, not from any caller
     * argument.
     */
    public String getSpv() {
        return this.spv;
    }

    public void setSpv(String spv) {
        this.spv = spv;
    }

    public String getAppCode() {
        return this.appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getTcs() {
        return this.tcs;
    }

    public void setTcs(String tcs) {
        this.tcs = tcs;
    }
}
