/*
 * File helpers over java.io.File. removeDirectory walks the tree depth-first, so each directory is
 * already empty when it is deleted.
 */
package com.jalnoren.utils;

import java.io.File;

/**
 * 文件工具
 */
public class BBFileUtil {

    /** 文件是否存在 */
    public static boolean checkFile(String path) {
        // isFile is false for directories and missing paths alike.
        return path != null && new File(path).isFile();
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /** 删除目录及其中所有文件 */
    public static void removeDirectory(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or an unreadable directory, which ends the
        // recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
