/*
 * Builds storage paths from the base directories in C.Path, keyed by package name.
 */
package com.jalnoren.utils;

import com.jalnoren.app.C;

/**
 * 下载文件的存放路径
 */
public class PathUtil {

    /** 本应用目录（以 "/" 结尾） */
    public static String getSelfPath() {
        return C.Path.SELF_PATH;
    }

    /** 应用图标：ICON_PATH/包名.png */
    public static String getIconPath(String packageName) {
        return C.Path.ICON_PATH + "/" + packageName + ".png";
    }

    /** 安装包：PUBLIC_PATH/apk/包名.apk */
    public static String getApkPath(String packageName) {
        // No separator is added before "apk/", so PUBLIC_PATH must end with "/" for this to form a
        // path inside it.
        return C.Path.PUBLIC_PATH + "apk/" + packageName + ".apk";
    }
}
