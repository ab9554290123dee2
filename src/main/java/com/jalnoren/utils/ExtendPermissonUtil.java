/*
 * Runtime-permission helpers: read the permissions that the app's manifest requests, then filter
 * them down to those not yet granted. getFailPermissions relies on Context.checkSelfPermission,
 * which exists from API 23, the level that isOverMarshmallow tests for.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 动态权限
 */
public class ExtendPermissonUtil {

    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** manifest 中申请的权限 */
    public static List<String> getManifestPermissions(Context context) {
        try {
            // GET_PERMISSIONS is needed; without it requestedPermissions is not filled in.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                // The result is copied into an ArrayList because Arrays.asList is fixed-size and
                // backed by the array.
                return new ArrayList<>(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
        }
        // No requested permissions and a failed lookup both give an empty, mutable list.
        return new ArrayList<>();
    }

    /** 尚未授予的权限 */
    public static List<String> getFailPermissions(Context context, List<String> permissions) {
        List<String> fail = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                fail.add(permission);
            }
        }
        return fail;
    }
}
