/*
 * Date helpers that read the device clock in its default time zone.
 */
package com.jalnoren.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期
 */
public class DateUtil {

    /** 当前时间，如 "07:30:00" */
    public static String getCurHHmmss() {
        // Locale.US keeps the digits ASCII, and HH is 24-hour, so 7:05 pm gives "19:05:00".
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    public static boolean todayIsWeekend() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }
}
