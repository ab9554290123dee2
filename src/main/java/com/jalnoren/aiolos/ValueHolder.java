/*
 * Holds the tracking state for one page and one popup as plain mutable fields, each read and
 * written through its own getter and setter, with no checks and no side effects. Page and popup
 * data sit in mostly parallel groups: name, index, start time, closed flag, crash flag and crash
 * reason, plus the previous page and previous popup names. No field is computed from another, so
 * callers must keep related values consistent themselves, and the order of setter calls never
 * matters.
 */
package com.jalnoren.aiolos;

/**
 * Package-private, so only classes in com.jalnoren.aiolos can use it; with no declared
 * constructor, the implicit no-argument one leaves every field at the defaults documented below.
 */
class ValueHolder {
    /**
     * String fields start from one of two defaults: "0" for pageCrashed, pageClosed, popupClosed,
     * message, status and popupCrashed, and "" for the rest. Callers reading a value that was
     * never set get that default, not null.
     */
    private String pageCrashed = "0";

    private String pageClosed = "0";

    /**
     * Numeric fields are left at Java's zero default, so an unset count, popupIndex, pageIndex,
     * pagePopupIndex, popupStartTime, pageStartTime or pageDuration reads as 0.
     */
    private int count;

    private String popupCrashReason = "";

    private String extra = "";

    private int popupIndex;

    private String hint = "";

    private int pageIndex;

    private String popupClosed = "0";

    private int pagePopupIndex;

    private String message = "0";

    private String pageCrashReason = "";

    private long popupStartTime;

    private String popupName = "";

    private String remark = "";

    private String previousPage = "";

    private String status = "0";

    private String pageName = "";

    private String previousPopup = "";

    /**
     * sessionId is the only String field without an initializer, so getSessionId returns null
     * until setSessionId is called.
     */
    private String sessionId;

    private long pageStartTime;

    private long pageDuration;

    private String popupCrashed = "0";

    public String getPageCrashed() {
        return pageCrashed;
    }

    public String getPageClosed() {
        return pageClosed;
    }

    public int getCount() {
        return count;
    }

    public String getPopupCrashReason() {
        return popupCrashReason;
    }

    public int getPopupIndex() {
        return popupIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getPopupClosed() {
        return popupClosed;
    }

    public int getPagePopupIndex() {
        return pagePopupIndex;
    }

    public String getPageCrashReason() {
        return pageCrashReason;
    }

    public long getPopupStartTime() {
        return popupStartTime;
    }

    public String getPopupName() {
        return popupName;
    }

    public String getPreviousPage() {
        return previousPage;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPreviousPopup() {
        return previousPopup;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getPageStartTime() {
        return pageStartTime;
    }

    /**
     * Returns only what setPageDuration last stored; it is not worked out from pageStartTime, so
     * it stays 0 even after a start time is set.
     */
    public long getPageDuration() {
        return pageDuration;
    }

    public String getPopupCrashed() {
        return popupCrashed;
    }

    /**
     * Stores the argument unchecked, including null, which then replaces the "0" default; any
     * String is accepted, not only flag-like values.
     */
    public void setPageCrashed(String pageCrashed) {
        this.pageCrashed = pageCrashed;
    }

    public void setPageClosed(String pageClosed) {
        this.pageClosed = pageClosed;
    }

    /**
     * count is an int, so a caller that adds 1 to 2147483647 and stores the result gets
     * -2147483648.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setPopupCrashReason(String popupCrashReason) {
        this.popupCrashReason = popupCrashReason;
    }

    public void setPopupIndex(int popupIndex) {
        this.popupIndex = popupIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPopupClosed(String popupClosed) {
        this.popupClosed = popupClosed;
    }

    public void setPagePopupIndex(int pagePopupIndex) {
        this.pagePopupIndex = pagePopupIndex;
    }

    public void setPageCrashReason(String pageCrashReason) {
        this.pageCrashReason = pageCrashReason;
    }

    /**
     * Start times and the duration are longs while the indices and count are ints, so only these
     * time fields can hold values above 2147483647.
     */
    public void setPopupStartTime(long popupStartTime) {
        this.popupStartTime = popupStartTime;
    }

    public void setPopupName(String popupName) {
        this.popupName = popupName;
    }

    public void setPreviousPage(String previousPage) {
        this.previousPage = previousPage;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPreviousPopup(String previousPopup) {
        this.previousPopup = previousPopup;
    }

    /**
     * Changing the start time leaves pageDuration untouched; a caller that stores 5000 here must
     * compute and store any duration through setPageDuration itself.
     */
    public void setPageStartTime(long pageStartTime) {
        this.pageStartTime = pageStartTime;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setPageDuration(long pageDuration) {
        this.pageDuration = pageDuration;
    }

    /**
     * Like the other setters, this overwrites without comparing to the previous value, so storing
     * "1" twice leaves "1" and nothing records how often it was set.
     */
    public void setPopupCrashed(String popupCrashed) {
        this.popupCrashed = popupCrashed;
    }

}
