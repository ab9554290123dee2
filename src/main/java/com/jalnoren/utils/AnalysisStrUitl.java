/*
 * Maps a duration in seconds to a fixed bucket label for analytics.
 */
package com.jalnoren.utils;

/**
 * 统计用的字符串
 */
public class AnalysisStrUitl {

    /** 时长（秒）分段，没有时长为 "" */
    public static String getDuration4Analytics(long seconds) {
        // Upper bounds are inclusive: 5 falls in the first bucket and 6 in the second, while 180
        // is still in the one-to-three-minute bucket and 181 goes over.
        if (seconds <= 0) {
            return "";
        } else if (seconds <= 5) {
            return "1-5秒";
        } else if (seconds <= 10) {
            return "6-10秒";
        } else if (seconds <= 30) {
            return "11-30秒";
        } else if (seconds <= 60) {
            return "31-60秒";
        } else if (seconds <= 180) {
            return "1-3分钟";
        }
        return "3分钟以上";
    }
}
