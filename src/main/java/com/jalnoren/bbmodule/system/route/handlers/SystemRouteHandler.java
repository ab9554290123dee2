/*
 * Dispatches system route requests by action name. handleRequest hands the request to the base
 * class, then switches on the action string and calls one private reply method. Each reply method
 * reads its parameters through the base getters and calls into PlatformSystem or NetUtil. It then
 * sends one reply: failure when a required parameter is empty, otherwise success or the value
 * returned. Unknown actions get no reply from this class.
 */
package com.jalnoren.bbmodule.system.route.handlers;

import android.text.TextUtils;

import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bbmodule.system.route.RouteRequest;
import com.jalnoren.bbmodule.system.route.RouteResultCode;
import com.jalnoren.utils.NetUtil;

/**
 * 描述：调用系统方法 Router
 */
public class SystemRouteHandler extends BaseRouteHandler {

    /**
     * The module name is only passed on to the base class.
     */
    public SystemRouteHandler(String module) {
        super(module);
    }

    @Override
    public void handleRequest(RouteRequest routeRequest) {
        // Runs before the switch, so whatever the base class does with the request happens before
        // any reply method reads parameters or replies.
        super.handleRequest(routeRequest);
        // Actions match by exact, case-sensitive string, and a null action makes the string switch
        // throw NullPointerException.
        switch (routeRequest.action) {
            case "getNetworkType":// 获取网络类型
                replyNetworkType();
                break;
            case "joinQQGroup":// 加入QQ群
                replyJoinQQGroup();
                break;
            case "isCompletePng":// 检测 png 是否完整
                replyIsCompletePng();
                break;
            case "saveImageToAlbum":// 保存图片到相册
                replySaveImageToAlbum();
                break;
            case "openAlbum":// 打开相册
                replyOpenAlbum();
                break;
            case "isCurrentHaveSDCardPermission":// 检测是否有 SD 卡权限
                replySDCardPermission();
                break;
            case "addGameLog":// 添加游戏日志
                replyAddGameLog();
                break;
            case "giveMePraise":// 给我们评论
                replyGiveMePraise();
                break;
            case "shareOne":// 分享
                replyShareOne();
                break;
            case "playBoxMovie":// 播放盒子视频
                replyPlayBoxMovie();
                break;
            case "showToast":// 展示 Toast 提示
                replyShowToast();
                break;
            case "openBrowser":// 通过浏览器打开网址
                replyOpenBrowser();
                break;
            // Unmatched actions end here and get no reply from this handler.
            default:
                break;
        }
    }

    /**
     * 获取网络类型
     */
    private void replyNetworkType() {
        // Replies with NetUtil's network type as an int; this action takes no parameters to check.
        replyInt(NetUtil.getNetworkType());
    }

    /**
     * 加入QQ群
     */
    private void replyJoinQQGroup() {
        PlatformSystem.joinQQGroup();
        replyResult(RouteResultCode.success());
    }

    /**
     * 检测 png 是否完整
     */
    private void replyIsCompletePng() {
        // An empty or missing path answers with the failure code rather than false, so the caller
        // can tell bad input apart from an incomplete file.
        String filePath = getStringParam("filePath");
        if (TextUtils.isEmpty(filePath)) {
            replyResult(RouteResultCode.failure());
        } else {
            replyBoolean(PlatformSystem.isCompletePng(filePath));
        }
    }

    /**
     * 保存图片到相册
     */
    private void replySaveImageToAlbum() {
        String filePath = getStringParam("filePath");
        if (TextUtils.isEmpty(filePath)) {
            replyResult(RouteResultCode.failure());
        } else {
            // Success is sent as soon as the call returns; nothing from the save itself is checked
            // here.
            PlatformSystem.saveImageToAlbum(filePath);
            replyResult(RouteResultCode.success());
        }
    }

    /**
     * 打开相册
     */
    private void replyOpenAlbum() {
        PlatformSystem.openAlbum();
        replyResult(RouteResultCode.success());
    }

    /**
     * 检测是否有 SD 卡权限
     */
    private void replySDCardPermission() {
        // The boolean result is replied directly; this action takes no parameters.
        replyBoolean(PlatformSystem.isCurrentHaveSDCardPermission());
    }

    /**
     * 添加游戏日志
     */
    private void replyAddGameLog() {
        String msg = getStringParam("msg");
        if (TextUtils.isEmpty(msg)) {
            replyResult(RouteResultCode.failure());
        } else {
            // Only msg is checked; type is read and passed as it is, with the constant "0" as the
            // middle argument.
            PlatformSystem.addGameLog(msg, "0", getIntParam("type"));
            replyResult(RouteResultCode.success());
        }
    }

    /**
     * 给我们评论
     */
    private void replyGiveMePraise() {
        String appKey = getStringParam("appKey");
        // appKey is the only value read and forwarded, so it alone decides failure.
        if (TextUtils.isEmpty(appKey)) {
            replyResult(RouteResultCode.failure());
        } else {
            PlatformSystem.giveMePraise(appKey);
            replyResult(RouteResultCode.success());
        }
    }

    /**
     * 分享
     */
    private void replyShareOne() {
        int platform = getIntParam("platform");
        String title = getStringParam("title");
        String text = getStringParam("text");
        String imagePath = getStringParam("imagePath");
        String url = getStringParam("url");
        // All five inputs are required: platform 0 counts as missing, as does any empty string, so
        // platform 2 with an empty url still fails.
        if (platform == 0 || TextUtils.isEmpty(title) || TextUtils.isEmpty(text) || TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(url)) {
            replyResult(RouteResultCode.failure());
        } else {
            // From this route the last two arguments are always 0.
            PlatformSystem.shareOne(platform, title, text, imagePath, url, 0, 0);
            replyResult(RouteResultCode.success());
        }
    }

    /**
     * 播放盒子视频
     */
    private void replyPlayBoxMovie() {
        String filePath = getStringParam("filePath");
        if (TextUtils.isEmpty(filePath)) {
            replyResult(RouteResultCode.failure());
        } else {
            PlatformSystem.playBoxMovie(filePath);
            replyResult(RouteResultCode.success());
        }
    }

    /**
     * 展示 Toast 提示
     */
    private void replyShowToast() {
        String toastStr = getStringParam("toastStr");
        // Only chooses between the long and short toast; it is read before the empty check but
        // unused when toastStr is empty.
        boolean isLongToast = getBooleanParam("isLongToast");
        if (TextUtils.isEmpty(toastStr)) {
            replyResult(RouteResultCode.failure());
        } else {
            if (isLongToast) {
                PlatformSystem.showToastLong(toastStr);
            } else {
                PlatformSystem.showToast(toastStr);
            }
            replyResult(RouteResultCode.success());
        }
    }

    /**
     * 通过浏览器打开网址
     */
    private void replyOpenBrowser() {
        String url = getStringParam("url");
        // Any non-empty string is passed on; the URL format is not checked here.
        if (TextUtils.isEmpty(url)) {
            replyResult(RouteResultCode.failure());
        } else {
            PlatformSystem.openBrowser(url);
            replyResult(RouteResultCode.success());
        }
    }

}
