/*
 * onCreate initialises BoxManager and then starts the icon library fetch. showBox lays a BoxLayout
 * over the main activity's content view when BoxManager allows it.
 */
package com.jalnoren.plugin.box;

import android.app.Activity;
import android.view.ViewGroup;

import com.jalnoren.app.App;
import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugin.box.manager.BoxManager;
import com.jalnoren.plugin.box.view.BoxLayout;

/**
 * 宝箱插件：启动时刷新生活空间列表，Wi-Fi 下同步icon库；showBox() 在主界面上打开宝箱
 */
public class BoxPlugin extends BasePlugin {

    @Override
    public void onCreate() {
        BoxManager.getInstance().init();
        BoxManager.getInstance().fetchIconLib();
    }

    /**
     * 有不少于2个应用可显示（或无网络时有默认数据）时打开宝箱
     *
     * @return 是否打开
     */
    public boolean showBox() {
        Activity main = App.get().mainActivity;
        // Returns false without touching the UI when there is no main activity or BoxManager says
        // nothing should be shown.
        if (main == null || !BoxManager.getInstance().shouldShowBox()) {
            return false;
        }
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(new BoxLayout(main));
        return true;
    }
}
