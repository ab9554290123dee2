package com.jalnoren.plugins.pao;

import android.text.TextUtils;

import com.jalnoren.plugin.parentcenter.cache.GameTimeCache;
import com.jalnoren.plugin.parentcenter.cache.MilestoneCache;
import com.jalnoren.plugin.parentcenter.cache.ReportCache;
import com.jalnoren.plugin.parentcenter.growth.EyecareMask;
import com.jalnoren.utils.PC_KeyChainUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长中心的入口
 */
public class ParentCenterPao {

    /** 已登录：钥匙串里存有用户 */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(PC_KeyChainUtils.INSTANCE.getValues("PC_User"));
    }

    public static String getUserPhone() {
        try {
            return new JSONObject(PC_KeyChainUtils.INSTANCE.getValues("PC_User")).optString("phone");
        } catch (JSONException e) {
            return "";
        }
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
