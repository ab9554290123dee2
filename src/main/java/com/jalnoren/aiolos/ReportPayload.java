/*
 * Plain holder for one upload: app info, device info and the event lines. It has getter and setter
 * pairs and no logic, and each field is null until set.
 */
package com.jalnoren.aiolos;

import java.util.List;

/**
 * 一次上报的内容
 */
class ReportPayload {

    private AppInfo appInfo;
    private DeviceInfo deviceInfo;
    private List<String> events;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public List<String> getEvents() {
        return events;
    }

    public void setEvents(List<String> events) {
        this.events = events;
    }
}
