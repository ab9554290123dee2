package com.jalnoren.plugin.box;

/**
 * 宝箱配置
 */
public class BoxConfig {

    /** 不记录生活空间列表的宿主包名 */
    public static final String[] EXCLUDED_PACKAGES = {};
}
