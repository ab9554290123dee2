/*
 * Downloads an APK with the platform DownloadManager and hands the finished file to InstallUtil.
 * download() enqueues a request and maps the returned download id to its source info. The
 * ACTION_DOWNLOAD_COMPLETE receiver registered by init() takes the entry for the finished id and
 * checks that the download succeeded and that the file ends in .apk. It then reads the package
 * name from the archive and calls InstallUtil.install(). Downloads enqueued elsewhere have no
 * entry and are ignored.
 */
package com.jalnoren.utils.downloadutils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.jalnoren.app.App;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 用系统下载器下载安装包，下载完成后交给安装界面
 */
public class SystemDownloadUtil {

    private static final SystemDownloadUtil INSTANCE = new SystemDownloadUtil();

    /**
     * Non-null exactly while registered; init() and destory() rely on it.
     */
    private BroadcastReceiver receiver;
    /** 下载 id -> 安装来源信息 */
    private final Map<Long, String> infos = new HashMap<>();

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
                // Defaults to -1 when the extra is absent; no entry has that id, so the broadcast
                // is ignored.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // remove rather than get, so a repeated completion broadcast for the same id finds
                // nothing and returns. A null result means the download was not enqueued by
                // download().
                String installInfo = infos.remove(id);
                if (installInfo == null) {
                    return;
                }
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                try (Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id))) {
                    // Failed, missing or unfinished rows stop here. The entry was already removed,
                    // so this download is not handled again.
                    if (cursor == null || !cursor.moveToFirst()
                            || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                        return;
                    }
                    String local = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    String path = local == null ? null : Uri.parse(local).getPath();
                    if (path != null && path.endsWith(".apk")) {
                        String packageName = null;
                        // Flags 0 asks for no extra details. A null result, for an archive that
                        // cannot be parsed, leaves packageName null for install().
                        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
                        if (info != null) {
                            packageName = info.packageName;
                        }
                        InstallUtil.get().install(packageName, path, installInfo);
                    }
                }
            }
        };
        // Registered on the application context, so completions are received regardless of which
        // activity is showing.
        App.get().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /** 用系统下载器下载安装包到 path，完成后打开安装界面 */
    public void download(String url, String path, String title, String info) {
        DownloadManager dm = (DownloadManager) App.get().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(title)
                .setDestinationUri(Uri.fromFile(new File(path)));
        // A null info is stored as "" because the receiver treats a null from remove() as "not
        // ours". Storing null would make this download be skipped.
        infos.put(dm.enqueue(request), info == null ? "" : info);
    }

    public void destory() {
        if (receiver != null) {
            try {
                // Unregistering twice throws IllegalArgumentException, which is swallowed here.
                App.get().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // 已被注销（如应用重建）
            }
            receiver = null;
        }
    }
}
