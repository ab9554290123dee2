/*
 * Lenient string-to-int parsing that falls back to a default instead of throwing.
 */
package com.jalnoren.utils;

/**
 * 整数转换
 */
public class IntegerUtil {

    /** 不是整数时为 0 */
    public static int str2Int(String value) {
        return str2Int(value, 0);
    }

    public static int str2Int(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // The value is trimmed first, so " 42 " gives 42. "4.2", "" and out-of-range
            // "3000000000" throw NumberFormatException and yield the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
