/*
 * Static account check built on the current user held by LoginManager.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.plugin.account.bean.UserInfoBean;
import com.jalnoren.plugin.account.json.LoginManager;

/**
 * 账号的入口
 */
public class AccountPao {

    /** 已付费：登录用户的 is_pay 为 "1" */
    public static boolean isPaid() {
        UserInfoBean user = LoginManager.INSTANCE.getUserInfo();
        // No user means unpaid, and putting "1" on the left keeps a null is_pay from throwing.
        return user != null && "1".equals(user.getIs_pay());
    }
}
