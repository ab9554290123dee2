/*
 * Answers questions about the magic view's surroundings by reading app resources, the game
 * configuration, keychain data, metadata and today's date. The birthday and festival checks both
 * compare against the same MMdd string that today() builds.
 */
package com.jalnoren.plugin.magicview.common;

import com.jalnoren.app.App;
import com.jalnoren.utils.PC_KeyChainUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 魔法视图所处的环境：屏幕、日期、统计标签
 */
public class MagicViewEnvUtil {

    /** 屏幕方向：1 竖屏，2 横屏 */
    public static int getScreenOrientation() {
        return App.get().getResources().getConfiguration().orientation;
    }

    /** 统计标签：本应用的包名 */
    public static String getAnalyticsLabel() {
        return App.get().packName;
    }

    /** 适配类型：游戏铺满屏幕时为 2（要避开刘海），四周有边框时为 1 */
    public static int getFitScreenType() {
        return App.getGameConf().isFullScreen() ? 2 : 1;
    }

    /** 今天是否是宝宝生日（家长中心存的 yyyyMMdd） */
    public static boolean isBirthday() {
        String birthday = PC_KeyChainUtils.INSTANCE.getValues("PCData_Birthday", "");
        // Only a value of exactly 8 characters counts; substring(4) drops the year, so a stored
        // yyyy0615 becomes 0615 and matches today() only when today is 0615.
        return birthday.length() == 8 && birthday.substring(4).equals(today());
    }

    /** 今天的节日：meta-data MAGIC_VIEW_FESTIVALS 中 MMdd 的序号（从 1 起），0 为不是节日 */
    public static int getFestivalType() {
        String[] days = App.get().METADATA.getString("MAGIC_VIEW_FESTIVALS", "").split(",");
        // indexOf returns -1 when today is not in the list, so adding 1 turns a miss into 0 and
        // the first listed day into 1.
        return Arrays.asList(days).indexOf(today()) + 1;
    }

    private static String today() {
        // Locale.US keeps the output in ASCII digits, so both comparisons work whatever the device
        // language is.
        return new SimpleDateFormat("MMdd", Locale.US).format(new Date());
    }
}
