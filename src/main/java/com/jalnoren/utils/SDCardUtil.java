/*
 * Wraps Environment and File checks for external storage. Both delete methods hand the path to
 * BBFileUtil.removeDirectory, so they behave identically.
 */
package com.jalnoren.utils;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储工具
 */
public class SDCardUtil {

    /** 外部存储根目录（以 "/" 结尾） */
    public static String getSDPATH() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    /** 外部存储是否可读 */
    public static boolean readSDCard() {
        String state = Environment.getExternalStorageState();
        // A read-only mount also counts, so true here does not mean the storage is writable.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** 文件或目录是否存在 */
    public static boolean checkFileExist(String path) {
        return new File(path).exists();
    }

    /** 删除文件；是目录时连同其内容一起删除 */
    public static void deleteFile4SDCard(String path) {
        BBFileUtil.removeDirectory(path);
    }

    public static void deleteDir4SDCard(String path) {
        BBFileUtil.removeDirectory(path);
    }
}
