package com.jalnoren.managers;

/**
 * 内推应用（已下载未安装的安装包）
 */
public class AppAdManager {

    private static final AppAdManager INSTANCE = new AppAdManager();

    public static AppAdManager get() {
        return INSTANCE;
    }

    public void startUp() {
    }
}
