package com.jalnoren.plugins.pao;

import android.text.TextUtils;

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

    /** 退出登录后重置家长中心 */
    public static void logout() {
    }

    /** 退出游戏 */
    public static void exitGameEvents() {
    }
}
