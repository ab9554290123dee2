/*
 * Opens a social share board for a web link described by a JSON payload and reports each user step
 * as an RxBus event. share parses the JSON into ShareDataBean, chooses the platforms from its tag
 * list, builds the board title, the link card and an optional browser button, and opens the board
 * through the Umeng ShareAction. Board taps go through boardListener to per-platform methods that
 * check the client app is installed before sharing, and shareListener turns the outcome into
 * toasts, reports and a board close. The ShareAction, URL and report bean live in fields of the
 * singleton, so each share call replaces the state the callbacks use. Reports go to the
 * SHARE_ACTION topic with a platform code and an action code: 0 cancel or dismiss, 1 success, 2
 * error, 3 tap or board shown.
 */
package com.jalnoren.plugin.umengshare.share;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.jalnoren.app.App;
import com.jalnoren.bean.ShareActionBean;
import com.jalnoren.bean.ShareDataBean;
import com.jalnoren.plugin.umengshare.R;
import com.jalnoren.plugins.pao.UmengSharePao;
import com.jalnoren.utils.RxBus;
import com.jalnoren.utils.ShellCmdBuilder;
import com.jalnoren.utils.ToastUtil;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareManager {
    /**
     * Private so the only instance is the one in InstanceHolder.
     */
    private ShareManager() {

    }

    public static ShareManager getInstance() {
        return ShareManager.InstanceHolder.instance;
    }

    //region 字段信息
    private boolean showBrowserButton;
    private String shareUrl;
    private ShareAction shareAction;
    private ShareActionBean shareActionBean;
    private ShareBoardlistener boardListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMShareAPI mShareAPI = UMShareAPI.get(App.get());
            // 通过showWord标记判断是否是"浏览器打开"
            if (snsPlatform.mShowWord.equals("浏览器打开")) {
                openInBrowser();
                return;
            }
            // Platforms other than these five share directly, with no install check and no tap
            // report.
            switch (share_media.name()) {
                case "WEIXIN":
                case "WEIXIN_CIRCLE":
                    shareToWeixin(share_media, mShareAPI);
                    break;
                case "QZONE":
                case "QQ":
                    shareToQQ(share_media, mShareAPI);
                    break;
                case "SINA":
                    shareToSina(share_media);
                    break;
                default:
                    shareAction.setPlatform(share_media)
                            .setCallback(shareListener)
                            .share();
                    break;
            }
        }
    };

    //endregion

    //region 函数信息
    // --------------------------------------------------------------------------------------------------
    // 启动方法和函数
    // --------------------------------------------------------------------------------------------------
    public void share(String jsonString) {
        // Empty JSON opens nothing and reports nothing.
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        ShareDataBean dataBean = new Gson().fromJson(jsonString, ShareDataBean.class);
        // One bean is kept and reused across shares; only shareFromJs is refreshed here, and the
        // report methods overwrite platform and action each time.
        if (shareActionBean == null) {
            shareActionBean = new ShareActionBean();
        }
        shareActionBean.setShareFromJs(dataBean.isShareFromJs());
        shareUrl = dataBean.getUrl();
        // Without a URL no board opens, though the bean has already been updated above.
        if (TextUtils.isEmpty(shareUrl)) {
            return;
        }
        ShareBoardConfig config = buildBoardConfig(dataBean);
        UMWeb web = buildWebMedia(dataBean);
        // resolveMedias can set showBrowserButton as a side effect, so it must run before the
        // check below; nothing in this class sets that flag back to false.
        SHARE_MEDIA[] mediaTypes = resolveMedias(dataBean);
        // The action is tied to the activity that is current at this moment.
        shareAction = new ShareAction(App.get().curActivity);
        shareAction.setDisplayList(mediaTypes)//显示的平台列表
                .setShareboardclickCallback(boardListener)
                .withMedia(web);
        if (showBrowserButton) {
            shareAction.addButton("浏览器打开", "浏览器打开", "iv_umeng_sharebutton_browser", "iv_umeng_sharebutton_browser");
        }
        shareAction.open(config);
        // Platform code 1000 with action "3" records that the board was shown.
        reportBoardAction("3");
    }

    private SHARE_MEDIA[] resolveMedias(ShareDataBean dataBean) {
        // An empty tag list or "0" both fall back to the default platforms.
        if (TextUtils.isEmpty(dataBean.getShareTagList())) {
            return defaultMedias();
        }

        String tagList = dataBean.getShareTagList();
        if (TextUtils.equals("0", dataBean.getShareTagList())) {
            // 展示默认的分享方式
            return defaultMedias();
        } else {
            return parseMedias(tagList);
        }
    }

    /**解析出展示的分享平台*/
    private SHARE_MEDIA[] parseMedias(String tagList) {
        try {
            // Example: "1,3,100,9" gives WEIXIN and QQ, turns the browser button on and skips "9";
            // "100" alone gives an empty platform list with only the browser button. Any exception
            // falls back to the defaults.
            String[] tags = tagList.split(",");
            List<SHARE_MEDIA> medias = new ArrayList<>();
            for (String tag : tags) {
                if (TextUtils.equals("100", tag)) {
                    // 在面板中加 浏览器打开 按钮
                    showBrowserButton = true;
                } else if (mediaFromCode(tag) != null) {
                    medias.add(mediaFromCode(tag));
                }
            }
            return toMediaArray(medias);
        } catch (Exception e) {
            return defaultMedias();
        }
    }

    /**获取渠道
     * WECHAT(1)
     * WECHATCIRCLE(2)
     * QQ(3)
     * QZONE(4)
     * SINA(5)
     */
    private SHARE_MEDIA mediaFromCode(String platCode) {
        // Unknown codes return null, which parseMedias skips.
        SHARE_MEDIA media = null;
        switch (platCode) {
            case "1":
                media = SHARE_MEDIA.WEIXIN; // 微信
                break;
            case "2":
                media = SHARE_MEDIA.WEIXIN_CIRCLE; // 微信朋友圈
                break;
            case "3":
                media = SHARE_MEDIA.QQ; // QQ
                break;
            case "4":
                media = SHARE_MEDIA.QZONE; // QQ空间
                break;
            case "5":
                media = SHARE_MEDIA.SINA; // 新浪微博
                break;
            default:
                break;
        }
        return media;
    }

    /**默认的分享包含：微信，朋友圈，QQ，QQ空间，新浪微博*/
    private SHARE_MEDIA[] defaultMedias() {
        // 显示浏览器打开按钮
        showBrowserButton = true;
        List<SHARE_MEDIA> medias = new ArrayList<>();
        // 微信配置是否完整
        if (UmengSharePao.dataComplete(3)) {
            // 微信
            medias.add(SHARE_MEDIA.WEIXIN);
            // 微信朋友圈
            medias.add(SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        // QQ配置是否完整
        if (UmengSharePao.dataComplete(2)) {
            // QQ
            medias.add(SHARE_MEDIA.QQ);
            // QQ空间
            medias.add(SHARE_MEDIA.QZONE);
        }

        // 微博
        if (UmengSharePao.dataComplete(1)) {
            // 新浪微博
            medias.add(SHARE_MEDIA.SINA);
        }
        return toMediaArray(medias);
    }

    @NonNull
    private SHARE_MEDIA[] toMediaArray(List<SHARE_MEDIA> medias) {
        // Copies in list order; an empty list gives a zero-length array.
        SHARE_MEDIA[] mediaTypes = new SHARE_MEDIA[medias.size()];
        for (int index = 0, count = mediaTypes.length; index < count; index++) {
            mediaTypes[index] = medias.get(index);
        }
        return mediaTypes;
    }

    private ShareBoardConfig buildBoardConfig(ShareDataBean dataBean) {
        ShareBoardConfig config = new ShareBoardConfig();
        // A blank title is replaced by the default board title.
        if (TextUtils.isEmpty(dataBean.getTitle())) {
            config.setTitleText("懂得分享的人最美");
        } else {
            config.setTitleText(dataBean.getTitle());
        }
        config.setIndicatorVisibility(true);
        config.setCancelButtonText("取消");
        // 监听面板取消消失事件
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeBoard();
                reportBoardAction("0");
            }
        });

        return config;
    }

    //endregion

    //region 辅助方法
    private static UMWeb buildWebMedia(ShareDataBean dataBean) {
        UMWeb web = new UMWeb(dataBean.getUrl());
        // The thumbnail is the given image URL or, if blank, the bundled default drawable; a blank
        // title becomes an empty string and a blank description gets the default text.
        web.setThumb(TextUtils.isEmpty(dataBean.getImageUrl()) ? new UMImage(App.get(), R.drawable.iv_default_thumb)
                : new UMImage(App.get(), dataBean.getImageUrl())); //缩略图
        web.setTitle(TextUtils.isEmpty(dataBean.getWebViewTitle()) ? "" : dataBean.getWebViewTitle());//标题
        web.setDescription(TextUtils.isEmpty(dataBean.getDescription()) ? "分享来自星星乐园，3.5亿家庭用户的选择" : dataBean.getDescription());//描述
        return web;
    }

    /**分享到新浪*/
    private void shareToSina(SHARE_MEDIA media) {
        // Weibo taps are reported before sharing, with no install check.
        reportAction("5");
        shareAction.setPlatform(media)
                .setCallback(shareListener)
                .share();
    }

    /**分享到qq qq空间*/
    private void shareToQQ(SHARE_MEDIA media, UMShareAPI umShareAPI) {
        logQQShare(media);
        // The check always uses SHARE_MEDIA.QQ, so sharing to QZONE also needs the QQ client.
        boolean installQQ = umShareAPI.isInstall(App.get().curActivity, SHARE_MEDIA.QQ);
        if (installQQ) {
            shareAction.setPlatform(media)
                    .setCallback(shareListener)
                    .share();
        } else {
            // Without the client the board is closed and no share callback follows.
            ToastUtil.showToastInBottom("请安装QQ客户端");
            closeBoard();
        }
    }

    /**分享到微信 朋友圈*/
    private void shareToWeixin(SHARE_MEDIA media, UMShareAPI umShareAPI) {
        logWeixinShare(media);
        // The check always uses SHARE_MEDIA.WEIXIN, so the moments share also needs the WeChat
        // client.
        boolean installWechat = umShareAPI.isInstall(App.get().curActivity, SHARE_MEDIA.WEIXIN);
        if (installWechat) {
            shareAction.setPlatform(media)
                    .setCallback(shareListener)
                    .share();
        } else {
            ToastUtil.showToastInBottom("请安装微信客户端");
            closeBoard();
        }
    }

    private void openInBrowser() {
        // Either path launches an ACTION_VIEW for shareUrl, the URL saved by the latest share
        // call; the plain Intent path starts it from the current activity.
        if (ShellCmdBuilder.isCmdStartActivity()) {
            ShellCmdBuilder.get()
                    .setAction("android.intent.action.VIEW")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setDataUri(shareUrl)
                    .execShellCmd();
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(shareUrl));
            App.get().curActivity.startActivity(intent);
        }
        // Reported as code 100, the same tag code that turns on the browser button.
        reportAction("100");
    }

    //endregion

    //region 分享回调
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Favorites get their own toast; platformCode maps WEIXIN_FAVORITE to an empty code,
            // so reportSuccess posts nothing for it.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                ToastUtil.toastShort("收藏成功了");
            } else {
                ToastUtil.toastShort("分享成功了");
            }
            reportSuccess(platform);
            closeBoard();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.toastShort("分享失败了");
            closeBoard();
            reportError(platform);
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.toastShort("分享取消了");
            closeBoard();
            reportCancel(platform);
        }
    };

    private void reportCancel(SHARE_MEDIA platform) {
        String platformCode = platformCode(platform);
        // Platforms outside the five codes, or a share that never built the bean, post nothing.
        if (TextUtils.isEmpty(platformCode) || shareActionBean == null) {
            return;
        }
        shareActionBean.setPlatform(platformCode);
        shareActionBean.setAction("0");
        RxBus.get().post("SHARE_ACTION", shareActionBean);
    }

    private void reportError(SHARE_MEDIA platform) {
        String platformCode = platformCode(platform);
        if (TextUtils.isEmpty(platformCode) || shareActionBean == null) {
            return;
        }
        shareActionBean.setPlatform(platformCode);
        shareActionBean.setAction("2");
        RxBus.get().post("SHARE_ACTION", shareActionBean);
    }

    private void reportSuccess(SHARE_MEDIA platform) {
        String platformCode = platformCode(platform);
        if (TextUtils.isEmpty(platformCode) || shareActionBean == null) {
            return;
        }
        shareActionBean.setPlatform(platformCode);
        shareActionBean.setAction("1");
        RxBus.get().post("SHARE_ACTION", shareActionBean);
    }

    private String platformCode(SHARE_MEDIA platform) {
        // Reverse of mediaFromCode; any other platform gives an empty string, which the report
        // methods treat as do not report.
        String code = "";
        switch (platform.name()) {
            case "WEIXIN":// 微信
                code = "1";
                break;
            case "WEIXIN_CIRCLE":// 微信朋友圈
                code = "2";
                break;
            case "QQ":// QQ
                code = "3";
                break;
            case "QZONE":// QQ空间
                code = "4";
                break;
            case "SINA":// 新浪微博
                code = "5";
                break;
        }
        return code;
    }
    //endregion

    //region 打点

    private void logWeixinShare(SHARE_MEDIA platform) {
        // Only called from the WEIXIN and WEIXIN_CIRCLE branch, so anything other than WEIXIN is
        // counted as moments.
        if (platform.name().equals("WEIXIN")) {
            // 点击微信
            reportAction("1");
        } else {
            // 点击微信朋友圈
            reportAction("2");
        }
    }

    private void logQQShare(SHARE_MEDIA platform) {
        if (platform.name().equals("QQ")) {
            // 点击QQ
            reportAction("3");
        } else {
            // 点击QQ空间
            reportAction("4");
        }
    }

    /**
     * Action "3" marks a tap on a platform; this assumes shareActionBean was already built by
     * share.
     */
    private void reportAction(String platform) {
        // The same bean object is posted each time, so later reports overwrite the fields a
        // subscriber sees on it.
        shareActionBean.setPlatform(platform);
        shareActionBean.setAction("3");
        RxBus.get().post("SHARE_ACTION", shareActionBean);
    }

    private void closeBoard() {
        // shareAction can be null if no board has been built yet; the close event is posted either
        // way.
        if (shareAction != null) {
            shareAction.close();
        }
        RxBus.get().post("CLOSE_SHARE_BOARD", true);
    }

    private void reportBoardAction(String action) {
        // Action "3" here marks the board shown and "0" marks it dismissed.
        shareActionBean.setPlatform("1000");// 埋点单独约定1000为面板埋点
        shareActionBean.setAction(action); // 关闭 0 关闭面板
        RxBus.get().post("SHARE_ACTION", shareActionBean);
    }
    //endregion

    //region 静态类信息
    // --------------------------------------------------------------------------------------------------
    // 私有单例持有类
    // --------------------------------------------------------------------------------------------------

    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded, on the first getInstance call.
         */
        private static final ShareManager instance = new ShareManager();
    }

    //endregion
}
