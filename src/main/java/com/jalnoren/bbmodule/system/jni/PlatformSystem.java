/*
 * Static actions the game triggers, each mapped to an Android intent, a file operation or a helper
 * call. Intents sent through start() get FLAG_ACTIVITY_NEW_TASK because they are launched from the
 * application context, and launch failures are logged instead of thrown. uninstallApk instead
 * needs an Activity result. It uses the current Activity and records the package on App for the
 * result callback.
 */
package com.jalnoren.bbmodule.system.jni;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.jalnoren.app.App;
import com.jalnoren.plugins.pao.LogPao;
import com.jalnoren.plugins.pao.UmengSharePao;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.MarketUtil;
import com.jalnoren.utils.StringUtil;
import com.jalnoren.utils.ToastUtil;
import com.jalnoren.utils.UIUtil;
import com.jalnoren.utils.permissionsutils.PermissionUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * 游戏调用的系统功能（SystemRouteHandler 的各个 action）
 */
public class PlatformSystem {

    /**
     * Fixed header bytes compared against the first bytes of the file.
     */
    private static final byte[] PNG_HEAD = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A};
    /** 最后一个块 IEND：长度 0、类型、CRC */
    private static final byte[] PNG_END = {0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xAE, 0x42, 0x60, (byte) 0x82};

    /** 加入 QQ 群，群 key 取自 manifest 的 QQ_GROUP_KEY */
    public static void joinQQGroup() {
        // The QQ_GROUP_KEY metadata value is appended to the end of the URI as is. If no installed
        // app handles the scheme, start() only logs.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                + App.get().METADATA.getString("QQ_GROUP_KEY", ""))));
    }

    /** png 文件头尾是否完整（未下载完的图片缺少结尾的 IEND 块） */
    public static boolean isCompletePng(String filePath) {
        // Reads the first 8 and last 12 bytes. Any exception returns false, including a missing
        // file, a file shorter than 8 bytes (readFully hits end of file) or one shorter than 12
        // (seek to a negative offset).
        try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
            byte[] head = new byte[PNG_HEAD.length];
            byte[] end = new byte[PNG_END.length];
            file.readFully(head);
            // Only the header and the trailing block are checked, so the bytes in between are not
            // validated.
            file.seek(file.length() - end.length);
            file.readFully(end);
            return Arrays.equals(head, PNG_HEAD) && Arrays.equals(end, PNG_END);
        } catch (Exception e) {
            return false;
        }
    }

    /** 复制到系统相册目录（Pictures）并通知媒体库 */
    public static void saveImageToAlbum(String filePath) {
        // The target name comes from StringUtil.getFileName, and FileOutputStream replaces any
        // existing file of that name in Pictures.
        File dst = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), StringUtil.getFileName(filePath));
        // The result of mkdirs is ignored. If the folder still does not exist, opening the output
        // stream fails and the catch returns.
        dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(filePath); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            LogUtil.e(e);
            // Returning here means the media scanner is told about the file only after a copy
            // finishes without error.
            return;
        }
        App.get().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
    }

    public static void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent);
    }

    public static boolean isCurrentHaveSDCardPermission() {
        return PermissionUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void addGameLog(String msg, String tag, int type) {
        LogPao.addGameLog(msg, tag, type);
    }

    /** 去应用市场给 appKey 对应的应用评分 */
    public static void giveMePraise(String appKey) {
        // The app key is passed through ApkUtil.dealPackageName, then handed to
        // MarketUtil.updateLink with nulls and 1 as the last argument.
        MarketUtil.updateLink(null, ApkUtil.dealPackageName(appKey), null, null, 1);
    }

    /** 分享到 platform（1 微信、2 朋友圈、3 QQ、4 QQ空间、5 微博），交给分享插件；最后两个参数路由固定传 0，未使用 */
    public static void shareOne(int platform, String title, String text, String imagePath, String url, int unused1, int unused2) {
        // Builds the JSON that UmengSharePao.share reads. platform is sent as a string under
        // shareTagList, and org.json put with a null value leaves that key out, e.g. no imageUrl
        // when imagePath is null.
        try {
            UmengSharePao.share(new JSONObject().put("shareTagList", String.valueOf(platform)).put("webViewTitle", title)
                    .put("description", text).put("imageUrl", imagePath).put("url", url).toString());
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /** 用系统播放器播放盒子视频 */
    public static void playBoxMovie(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile throws IllegalArgumentException for a path outside the provider's
        // configured roots. That exception is not caught in this method.
        intent.setDataAndType(FileProvider.getUriForFile(App.get(), App.get().getPackageName() + ".fileprovider", new File(filePath)), "video/*");
        // The read grant lets the receiving player open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent);
    }

    public static void showToast(String toastStr) {
        ToastUtil.toastShort(toastStr);
    }

    public static void showToastLong(final String toastStr) {
        // Posted through UIUtil.postTaskSafely and shown with Toast directly, whereas showToast
        // delegates to ToastUtil.
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.get(), toastStr, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void openBrowser(String url) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** 卸载应用，结果由 PluginActivity 的 8402 回调告诉游戏 */
    public static void uninstallApk(String packageName) {
        // Stored before launching so the result handler knows which package was targeted. The
        // value stays set even if the launch throws.
        App.get().uninstallApk = packageName;
        try {
            // Request code 8402 has to match the code the result handler checks.
            App.get().getCurAct().startActivityForResult(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)), 8402);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private static void start(Intent intent) {
        // NEW_TASK is needed because App is an application context, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A missing handler app and any other launch failure are only logged, so the game sees
            // nothing happen.
            App.get().startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
