package com.jalnoren.plugins.pao;

import com.jalnoren.utils.PC_KeyChainUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号的入口
 */
public class AccountPao {

    /** 已付费：登录用户的 is_pay 为 "1" */
    public static boolean isPaid() {
        try {
            return "1".equals(new JSONObject(PC_KeyChainUtils.INSTANCE.getValues("PC_User")).optString("is_pay"));
        } catch (JSONException e) {
            return false;
        }
    }
}
