/*
 * Computes the child's age in whole years from the birthday stored in the parent-center keychain.
 */
package com.jalnoren.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 宝宝信息
 */
public class UserUtil {

    /** 宝宝的周岁（家长中心存的生日 PCData_Birthday，yyyyMMdd），未知为 "0" */
    public static String getAge4SelfAd() {
        String birthday = PC_KeyChainUtils.INSTANCE.getValues("PCData_Birthday", "");
        if (TextUtils.isEmpty(birthday)) {
            return "0";
        }
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(birthday));
        } catch (ParseException e) {
            return "0";
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Subtracts one when this year's birthday has not yet been reached by day of year. For
        // example, born 20180615 and checked on 20240301 gives 2024 - 2018 - 1 = 5.
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        // Clamped to 0 when the birthday is in the future.
        return String.valueOf(Math.max(age, 0));
    }
}
