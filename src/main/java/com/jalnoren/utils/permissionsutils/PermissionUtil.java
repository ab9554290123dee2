/*
 * Reports whether the app holds a permission. WRITE_SETTINGS is granted in system settings rather
 * than at runtime, so it is checked through Settings.System.canWrite instead of
 * checkSelfPermission.
 */
package com.jalnoren.utils.permissionsutils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.jalnoren.app.App;

/**
 * 权限检查
 */
public class PermissionUtil {

    public static boolean hasPermission(String permission) {
        if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
            return Settings.System.canWrite(App.get());
        }
        return App.get().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
