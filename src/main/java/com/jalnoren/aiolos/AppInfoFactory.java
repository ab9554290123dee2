/*
 * Singleton that keeps the context, app key and channel passed to init and builds AppInfo objects
 * from them. Each createAppInfo call returns a new AppInfo that combines the stored key and
 * channel with the SDK name and version read from AiolosConfig at that moment. Before init, the
 * key and channel are null.
 */
package com.jalnoren.aiolos;

import android.content.Context;

/**
 * Description : APP相关信息配置
 */

class AppInfoFactory {

    private Context context;
    private String appKey;
    private String channel;

    private static class SingletonHolder {
        private static final AppInfoFactory instance = new AppInfoFactory();
    }

    private AppInfoFactory() {
    }

    public static synchronized AppInfoFactory getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context, String appKey, String channel) {
        this.context = context;
        this.appKey = appKey;
        this.channel = channel;
    }

    public AppInfo createAppInfo() {
        AppInfo info = new AppInfo();
        info.setAppKey(appKey);
        info.setSdkName(AiolosConfig.sdkName);
        info.setSdkVersion(AiolosConfig.sdkVersion);
        info.setChannel(channel);

        return info;
    }

}
