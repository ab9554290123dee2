/*
 * Plain holder for device fields. The fields are package-private and filled directly by
 * NetInfoProvider, and readers use the getters, so there are no setters.
 */
package com.jalnoren.aiolos;

/**
 * 上报的设备信息
 */
class DeviceInfo {

    String imei;
    String mac;
    String androidId;
    /**
     * Firmware build time in seconds, as a decimal string.
     */
    String buildTime;
    String deviceId;
    String brandId;
    /**
     * Either "pad" or "phone" from the screen size class; the model name is in deviceModel.
     */
    String deviceType;
    String deviceBrand;
    String language;
    String resolution;
    String osVersion;
    /**
     * Build.MODEL, the same value that AiolosConfig.deviceType holds.
     */
    String deviceModel;

    public String getImei() {
        return imei;
    }

    public String getMac() {
        return mac;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getLanguage() {
        return language;
    }

    public String getResolution() {
        return resolution;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }
}
