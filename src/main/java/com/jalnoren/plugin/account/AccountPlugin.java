/*
 * Plugin that, on onCreate, syncs local settings or checks the signed-in user through
 * LoginManager.
 */
package com.jalnoren.plugin.account;

import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugin.account.json.LoginManager;

/**
 * 账号插件：启动时同步本地设置或检查登录用户
 */
public class AccountPlugin extends BasePlugin {

    @Override
    public void onCreate() {
        LoginManager.INSTANCE.syncOrCheckUser();
    }
}
