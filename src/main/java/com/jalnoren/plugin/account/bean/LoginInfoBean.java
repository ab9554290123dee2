/*
 * Read-only account reply; userinfo and ucenter are lists, so callers pick an element and must
 * handle a null or empty list.
 */
package com.jalnoren.plugin.account.bean;

import java.util.List;

/**
 * 账号接口的结果：code（"1" 有效，"0" 已失效）、用户信息、用户中心
 */
public class LoginInfoBean {

    private String code;
    private List<UserInfoBean> userinfo;
    private List<UcenterBean> ucenter;

    public String getCode() {
        return code;
    }

    public List<UserInfoBean> getUserinfo() {
        return userinfo;
    }

    public List<UcenterBean> getUcenter() {
        return ucenter;
    }
}
