/*
 * Static bridge over LoginManager and the parent-center caches. Login state and phone come
 * straight from LoginManager, with no copy kept here. logout saves null into the weekly report,
 * quantitative table, use log and milestone caches, then calls EyecareMask.show. exitGameEvents
 * stops the counter in GameTimeCache.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.plugin.account.json.LoginManager;
import com.jalnoren.plugin.parentcenter.cache.GameTimeCache;
import com.jalnoren.plugin.parentcenter.cache.MilestoneCache;
import com.jalnoren.plugin.parentcenter.cache.ReportCache;
import com.jalnoren.plugin.parentcenter.growth.EyecareMask;

/**
 * 家长中心的入口
 */
public class ParentCenterPao {

    /** 已登录 */
    public static boolean isLogin() {
        return LoginManager.INSTANCE.isLoggedIn();
    }

    public static String getUserPhone() {
        return LoginManager.INSTANCE.getPhone();
    }

    /** 退出登录后重置家长中心：清掉该用户的报告与里程碑，护眼遮罩换回未登录的颜色 */
    public static void logout() {
        ReportCache.INSTANCE.saveWeeklyReport(null);
        ReportCache.INSTANCE.saveQuantitativeTable(null);
        ReportCache.INSTANCE.saveUseLog(null);
        MilestoneCache.INSTANCE.saveMilestones(null);
        EyecareMask.INSTANCE.show();
    }

    /** 退出游戏：停止统计游戏时长 */
    public static void exitGameEvents() {
        GameTimeCache.INSTANCE.stopTiming();
    }
}
