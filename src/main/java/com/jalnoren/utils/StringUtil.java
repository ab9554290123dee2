/*
 * Pulls file names out of paths or URLs after cutting off any query part.
 */
package com.jalnoren.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    /** 路径或网址的文件名，如 ".../a/b.png?x=1" 得 "b.png" */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // With no "/", lastIndexOf gives -1 and the whole string is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** 不带扩展名的文件名，如 "b.png" 得 "b" */
    public static String getFileNameWithOutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Using dot > 0 keeps names that start with a dot whole, so ".nomedia" stays ".nomedia". A
        // name with no dot is returned unchanged.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
