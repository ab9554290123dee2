/*
 * Reads the logged-in state and user info straight from LoginManager on every call and keeps no
 * copy of its own.
 */
package com.jalnoren.plugin.parentcenter.userdata

import com.jalnoren.plugin.account.bean.UserInfoBean
import com.jalnoren.plugin.account.json.LoginManager

/**
 * 家长中心的登录用户（来自 LoginManager）
 */
object ParentCenterHelper {

    fun isLoggedIn(): Boolean {
        return LoginManager.isLoggedIn
    }

    fun getUserInfo(): UserInfoBean? {
        return LoginManager.userInfo
    }
}
