/*
 * Builds the icon rows of the treasure-box page from lists cached in a shared manager and pushes
 * them into a BoxView. When the manager's display state is 0, a default welcome grid is shown by
 * screen orientation. Otherwise the new-app, guess-you-like and zero-data lists are loaded in that
 * order, each into the first free slot among icons, extraIcons and mediaIcons. A display method
 * then picks row type codes from the has* flags, and each load ends with an analytics report built
 * from the same flags.
 */
package com.jalnoren.plugin.box.icons;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.managers.DefaultSelfAdManager;
import com.jalnoren.plugin.box.bean.AppBean;
import com.jalnoren.plugin.box.bean.IconViewBean;
import com.jalnoren.plugin.box.bean.NewAppBean;
import com.jalnoren.plugin.box.bean.ViewInfo;
import com.jalnoren.plugin.box.manager.BoxManager;
import com.jalnoren.plugin.box.view.BoxView;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.PathUtil;

import java.util.ArrayList;
import java.util.List;

public class BoxPresenter {

    private boolean hasNewApps;                    //是否显示新品体验列表
    private boolean hasAppList;                    //是否有猜你喜欢列表
    private boolean hasMediaAds;                   //是否显示0流量列表
    private List<IconViewBean> icons;              //显示icon列表
    private List<IconViewBean> extraIcons;         //显示额外icon列表
    private List<IconViewBean> mediaIcons;         //显示0流量icon列表
    private List<DefaultDataBean> welcomeList;     //默认数据列表
    private BoxView view;
    /**
     * Supplies the network-hint resource ids, the welcome-list size limit and the one-line size
     * used here.
     */
    private ViewInfo viewInfo;

    /**
     * 宝箱页面状态, 0: 默认显示页面
     */
    private int state;

    public BoxPresenter(BoxView view) {
        this.view = view;
        this.viewInfo = new ViewInfo();
    }

    /**
     * Order matters: loadData sets the state and flags that reportAnalytics reads, and the network
     * hint is set only after the rows are shown.
     */
    public void load() {
        view.showLoading();
        loadData();
        showNetworkState();
    }

    /**
     * 显示提示状态
     */
    private void showNetworkState() {
        // On WiFi no hint is set; otherwise the no-WiFi resource is the fallback, replaced only
        // when the net string is exactly "2G", "3G" or "4G".
        if (NetUtil.isWiFiActive()) {
            return;
        }

        int resId = viewInfo.stateNoWifi;
        if ("2G".equals(NetUtil.getNetString())) {
            resId = viewInfo.state2G;
        } else if ("3G".equals(NetUtil.getNetString())) {
            resId = viewInfo.state3G;
        } else if ("4G".equals(NetUtil.getNetString())) {
            resId = viewInfo.state4G;
        }
        view.setNetworkState(resId);
    }

    /**
     * 加载宝箱数据
     */
    private void loadData() {
        state = BoxManager.getInstance().displayState;
        if (state == 0) {
            //默认页面
            loadWelcomeData();
        } else {
            //新品列表
            loadNewApps();
            //猜你喜欢列表
            loadAppList();
            //0流量列表
            loadMediaAds();

            // The three loaders must run before this in their fixed order, since each one's slot
            // depends on which lists the earlier loaders filled.
            displayIcons();
        }
        reportAnalytics();
    }

    /**
     * 展示icon内容
     */
    private void displayIcons() {
        // Media icons exist only when both icons and extraIcons were already filled, so all three
        // rows are shown here and the zero-data row is capped at four.
        if (mediaIcons != null && !mediaIcons.isEmpty()) {
            // Type codes follow the loaders: 3 marks the new-app row, 1 the guess-you-like row and
            // 2 the zero-data row.
            view.showIcons(icons, 3);
            if (mediaIcons.size() > 4) {
                mediaIcons = mediaIcons.subList(0, 4);
            }
            view.showExtraIcons(extraIcons, 1);
            view.showMediaIcons(mediaIcons, 2);
        } else if (extraIcons != null && !extraIcons.isEmpty()) {
            displaySecondaryIcons();
        } else {
            displayPrimaryIcons();
        }
    }

    /**
     * 展示主列表和额外列表
     */
    private void displaySecondaryIcons() {
        int iconsType;
        int extraType;
        // Here mediaIcons is empty and icons and extraIcons are both filled. New apps plus
        // guess-you-like gives 3 and 1. New apps alone means the extra row holds zero-data icons
        // (3 and 2). Without new apps, icons holds guess-you-like and extra holds zero-data (1 and
        // 2).
        if (hasNewApps && hasAppList) {
            iconsType = 3;
            extraType = 1;
        } else if (hasNewApps) {
            iconsType = 3;
            extraType = 2;
        } else {
            iconsType = 1;
            extraType = 2;
        }
        // The zero-data list is not capped when loaded, so as the extra row it is trimmed to four
        // here.
        // 图标只保留四个
        if (extraType == 2 && extraIcons.size() > 4) {
            extraIcons = extraIcons.subList(0, 4);
        }
        view.showIcons(icons, iconsType);
        view.showExtraIcons(extraIcons, extraType);
    }

    /**
     * 仅展示主列表
     */
    private void displayPrimaryIcons() {
        // Only icons is filled: type 3 when it holds new apps, 1 when it holds guess-you-like, and
        // 2 otherwise, which covers a zero-data-only row; with no list loaded, icons is passed as
        // it stands with type 2.
        int type = 1;
        if (hasNewApps) {
            type = 3;
        } else if (!hasAppList) {
            type = 2;
        }
        view.showIcons(icons, type);
    }

    /**
     * 加载新品体验列表
     */
    private void loadNewApps() {
        //新品list
        List<NewAppBean> newAppList = BoxManager.getInstance().newAppList;
        // Unlike the other loaders this one also needs an active network; without one hasNewApps
        // stays false and icons is left for the later loaders.
        if (!NetUtil.isNetActive() || newAppList == null || newAppList.isEmpty()) {
            return;
        }
        // 证明有新品
        // 最多取4个，不足4个只添加存在的
        if (newAppList.size() >= 4) {
            // For example, 6 entries keep the first 4 and 3 entries are used as is.
            newAppList = newAppList.subList(0, 4);
        }
        icons = new ArrayList<>();
        for (NewAppBean bean : newAppList) {
            IconViewBean iconViewBean = new IconViewBean();
            iconViewBean.setAppKey(bean.getAppKey());
            iconViewBean.setOppoAppKey(bean.getOppoAppKey());
            iconViewBean.setAppName(bean.getAppName());
            iconViewBean.setIconPath(PathUtil.getIconPath(ApkUtil.dealPackageName(bean.getAppKey())));
            icons.add(iconViewBean);
        }
        hasNewApps = true;
    }

    /**
     * 加载猜你喜欢列表
     */
    private void loadAppList() {
        List<AppBean> appBeansList = BoxManager.getInstance().enjoyList;
        if (appBeansList == null || appBeansList.isEmpty()) {
            return;
        }
        // 证明有猜你喜欢
        // 最多取4个，不足4个只添加存在的
        if (appBeansList.size() >= 4) {
            appBeansList = appBeansList.subList(0, 4);
        }
        List<IconViewBean> list = new ArrayList<>();
        for (AppBean bean : appBeansList) {
            IconViewBean iconViewBean = new IconViewBean();
            iconViewBean.setAppKey(bean.getAppKey());
            iconViewBean.setIconPath(PathUtil.getIconPath(ApkUtil.dealPackageName(bean.getAppKey())));
            list.add(iconViewBean);
        }
        hasAppList = true;
        // With new apps already in icons, this list becomes the extra row; otherwise it becomes
        // the main row.
        if (icons != null && icons.size() > 0) {
            // 如果前面数据不为空的，放在第二个即extraIcons列表
            extraIcons = list;
        } else {
            icons = list;
        }
    }

    /**
     * 加载0流量列表
     */
    private void loadMediaAds() {
        List<ADMediaBean> uninstallList = BoxManager.getInstance().uninstallList;
        if (uninstallList == null || uninstallList.isEmpty()) {
            return;
        }
        // No cap is applied here; the display methods trim this list to 4 only when it ends up as
        // the extra or media row.
        List<IconViewBean> list = new ArrayList<>();
        for (ADMediaBean bean : uninstallList) {
            IconViewBean iconViewBean = new IconViewBean();
            iconViewBean.setAppKey(bean.getAppKey());
            iconViewBean.setIconPath(PathUtil.getIconPath(ApkUtil.dealPackageName(bean.getAppKey())));
            list.add(iconViewBean);
        }
        hasMediaAds = true;
        // Takes the first empty slot: the main row when neither earlier list loaded, the extra row
        // after one, the media row after two.
        if (icons == null || icons.isEmpty()) {
            icons = list;
        } else if (extraIcons == null || extraIcons.isEmpty()) {
            extraIcons = list;
        } else {
            mediaIcons = list;
        }
    }

    /**
     * 创建默认数据
     */
    private void loadWelcomeData() {
        //欢迎页数据
        welcomeList = DefaultSelfAdManager.get().mWelReList;

        // Keeps the first getWelcomeCount() entries, the smaller of the size and defaultSize: 10
        // entries with defaultSize 8 keep 8, and 5 keep all 5.
        if (welcomeList != null && welcomeList.size() > 0) {
            welcomeList = welcomeList.subList(0, getWelcomeCount());
        }
        icons = new ArrayList<>();
        IconViewBean iconViewBean;
        if (welcomeList != null) {
            for (DefaultDataBean bean : welcomeList) {
                iconViewBean = new IconViewBean();

                iconViewBean.setAppKey(bean.getAppKey());
                // 默认推荐的图片是 assets 中 res/img/xx/g/recommend/ 下的文件（与 CornerAdLoader 相同）
                iconViewBean.setIconPath("res/img/xx/g/recommend/" + bean.getImage());
                iconViewBean.setOppoAppKey(bean.getOppoAppKey());
                iconViewBean.setAppName(bean.getAppName());
                icons.add(iconViewBean);
            }
        }
        // 判断横竖屏
        if (App.get().isScreenVertical) {
            view.showVerticalIcons(icons);
        } else {
            view.showHorizontalIcons(icons);
        }
    }

    /**
     * 获取默认列表显示数量
     */
    private int getWelcomeCount() {
        if (welcomeList == null) {
            return 0;
        } else {
            return welcomeList.size() >= viewInfo.defaultSize ? viewInfo.defaultSize : welcomeList.size();
        }
    }

    /**
     * 打点统计
     */
    private void reportAnalytics() {
        String networkName = "无网络";
        // Any state that isUseTraffic rejects gets the no-network label.
        if (NetUtil.isUseTraffic()) {
            networkName = "数据网络";
        }
        String from = "";
        if (state == 0) {
            // 默认页面
            from = "默认页面";
            AiolosAnalytics.get().recordEvent("670b8a03-d8f3-4f96-831c-20688e84dc0d");
        } else {
            // The branches are tried in order, and this initial label is kept when none matches,
            // as when all three lists loaded.
            from = "抢鲜体验和猜你喜欢和0流量安装";
            if (hasAppList && !hasNewApps && !hasMediaAds) {
                from = "仅猜你喜欢";
                AiolosAnalytics.get().recordEvent("9bc9d127-5882-41a7-9e54-b4f78b10eaf3");
            } else if (hasMediaAds && !hasNewApps && !hasAppList) {
                from = "仅0流量安装";
                AiolosAnalytics.get().recordEvent("e6b54e3c-56c0-49b3-b8cc-0179e7900038");
            } else if (hasNewApps && !hasMediaAds && !hasAppList) {
                from = "仅抢鲜体验";
            } else if (hasNewApps && hasAppList && !hasMediaAds) {
                from = "抢鲜体验和猜你喜欢";
            } else if (hasNewApps && !hasAppList) {
                from = "抢鲜体验和0流量安装";
            } else if (hasAppList && !hasNewApps) {
                from = "猜你喜欢和0流量安装";
                AiolosAnalytics.get().recordEvent("9bc9d127-5882-41a7-9e54-b4f78b10eaf3");
                AiolosAnalytics.get().recordEvent("e6b54e3c-56c0-49b3-b8cc-0179e7900038");
            }
        }
        //宝箱接口上报
        UmengAnalytics.get().sendEventWithMap("9A165100D7BBF450A48BCA9BF3A2B5AD", networkName, from);
    }

    public int getOneLineSize() {
        return viewInfo.oneLineSize;
    }

}
