package com.jalnoren.plugins.pao;

/**
 * 华为 DRM 插件的入口。本应用没有 DRM 插件，校验从不通过。
 */
public class HuaweiDrmPao {

    /**
     * Always false, so the check never passes.
     */
    public static boolean check() {
        return false;
    }
}
