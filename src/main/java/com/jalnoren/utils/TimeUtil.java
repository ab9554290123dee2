/*
 * Returns the current calendar year for the default time zone and locale.
 */
package com.jalnoren.utils;

import java.util.Calendar;

/**
 * 时间
 */
public class TimeUtil {

    public static int getNowYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
