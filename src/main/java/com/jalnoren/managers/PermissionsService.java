/*
 * Singleton that, once init() registers it, refreshes app info through App.dealInfo() after every
 * permission result.
 */
package com.jalnoren.managers;

import com.jalnoren.app.App;
import com.jalnoren.utils.permissionsutils.RequestPermissionResultManager;

/**
 * 权限申请结果返回后刷新存储状态等应用信息
 */
public class PermissionsService implements RequestPermissionResultManager.Listener {

    private static final PermissionsService INSTANCE = new PermissionsService();

    public static PermissionsService get() {
        return INSTANCE;
    }

    public void init() {
        RequestPermissionResultManager.get().addListener(this);
    }

    @Override
    public void onResult(String[] permissions) {
        // The refresh runs for any result, whichever permissions were asked or granted.
        App.get().dealInfo();
    }
}
