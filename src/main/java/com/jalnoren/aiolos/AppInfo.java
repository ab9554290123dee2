/*
 * Mutable holder for an app key, SDK name, SDK version and channel, each with a getter and setter.
 * Values are stored as given, null included, without checks. AppInfoFactory is the code that fills
 * all four.
 */
package com.jalnoren.aiolos;

class AppInfo {
    private String appKey;
    private String sdkName;
    private String sdkVersion;
    private String channel;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
