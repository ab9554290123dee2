package com.jalnoren.utils.downloadutils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.jalnoren.app.App;

/**
 * 系统下载器下载完成的安装包，交给安装界面
 */
public class SystemDownloadUtil {

    private static final SystemDownloadUtil INSTANCE = new SystemDownloadUtil();

    private BroadcastReceiver receiver;

    public static SystemDownloadUtil get() {
        return INSTANCE;
    }

    public void init() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                try (Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id))) {
                    if (cursor == null || !cursor.moveToFirst()
                            || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                        return;
                    }
                    String local = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    String path = local == null ? null : Uri.parse(local).getPath();
                    if (path != null && path.endsWith(".apk")) {
                        String packageName = null;
                        android.content.pm.PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
                        if (info != null) {
                            packageName = info.packageName;
                        }
                        InstallUtil.get().install(packageName, path, "system_download");
                    }
                }
            }
        };
        App.get().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void destory() {
        if (receiver != null) {
            try {
                App.get().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // 已被注销（如应用重建）
            }
            receiver = null;
        }
    }
}
