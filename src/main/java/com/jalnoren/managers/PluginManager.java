/*
 * Builds the app's plugin registry once through init() and passes each lifecycle, activity-result
 * and permission callback to every registered plugin. Plugins live in a LinkedHashMap keyed by
 * name, so dispatch follows registration order, with the ad manager first and the startup view
 * last. get() returns null until init() has run. Registering an existing name replaces the old
 * plugin but keeps the original position in the order.
 */
package com.jalnoren.managers;

import android.app.Activity;
import android.content.Intent;

import com.jalnoren.base.BasePlugin;
import com.jalnoren.plugin.admanager.AdManagerPlugin;
import com.jalnoren.plugin.admanager.service.AdPluginList;
import com.jalnoren.plugin.babybusad.BBAdSystemPlugin;
import com.jalnoren.plugin.babybusupdate.UpdatePlugin;
import com.jalnoren.plugin.baidumobads.BaiduMobAdsPlugin;
import com.jalnoren.plugin.box.BoxPlugin;
import com.jalnoren.plugin.magicview.PluginMagicView;
import com.jalnoren.plugin.shutdown.ShutdownPlugin;
import com.jalnoren.plugin.startupview.StartupViewPlugin;
import com.jalnoren.plugin.umengshare.UmengSharePlugin;
import com.jalnoren.plugin.uninstallfeedback.UninstallFeedbackPlugin;
import com.jalnoren.plugins.pao.AdManagerPao;
import com.jalnoren.plugins.pao.StartupViewPao;
import com.jalnoren.plugin.account.AccountPlugin;
import com.jalnoren.plugin.timer.TimerPlugin;
import com.jalnoren.plugin.parentcenter.ParentCenterPlugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建并登记应用的插件（名字 -> 插件），把每个生命周期、结果和权限回调转给它们
 */
public class PluginManager {

    /**
     * Null until init() assigns it; calling init() again discards the old registry and builds new
     * plugin instances.
     */
    private static PluginManager instance;

    private final Map<String, BasePlugin> plugins = new LinkedHashMap<>();

    public static PluginManager get() {
        return instance;
    }

    /** 应用启动时创建 */
    public static void init() {
        instance = new PluginManager();
    }

    /**
     * Every plugin is constructed here, before any callback is dispatched, and the order of these
     * calls sets the dispatch order.
     */
    private PluginManager() {
        // 应用的插件
        register(AdManagerPao.NAME, new AdManagerPlugin());
        // Two ad plugins are keyed by names AdPluginList derives from codes, so lookups must
        // derive the name with the same call.
        register(AdPluginList.getPluginName("99"), new BBAdSystemPlugin());
        register(AdPluginList.getPluginName("3"), new BaiduMobAdsPlugin());
        register("account", new AccountPlugin());
        register("timer", new TimerPlugin());
        register("umengshare", new UmengSharePlugin());
        register("babybusupdate", new UpdatePlugin());
        register("uninstallfeedback", new UninstallFeedbackPlugin());
        register("MagicView", new PluginMagicView());
        register("shutdown", new ShutdownPlugin());
        register("box", new BoxPlugin());
        register("parentcenter", new ParentCenterPlugin());
        register(StartupViewPao.NAME, new StartupViewPlugin());
    }

    public void register(String name, BasePlugin plugin) {
        // put replaces an earlier plugin of the same name, and LinkedHashMap keeps that name's
        // first position.
        plugins.put(name, plugin);
    }

    public BasePlugin getPlugin(String name) {
        // A null name returns null without touching the map; an unknown name also gives null.
        return name == null ? null : plugins.get(name);
    }

    private List<BasePlugin> all() {
        // Iterating over a copy lets a plugin call register during a callback without a
        // ConcurrentModificationException; a plugin added that way misses the current round.
        return new ArrayList<>(plugins.values());
    }

    public void onCreate() {
        for (BasePlugin plugin : all()) {
            // An exception from one plugin stops the loop, so plugins registered after it miss the
            // callback.
            plugin.onCreate();
        }
    }

    public void onStart() {
        for (BasePlugin plugin : all()) {
            plugin.onStart();
        }
    }

    public void onResume() {
        for (BasePlugin plugin : all()) {
            plugin.onResume();
        }
    }

    /**
     * The Activity overloads call separate BasePlugin methods; each dispatcher forwards only its
     * own variant, so a caller must pick the one plugins expect.
     */
    public void onResume(Activity activity) {
        for (BasePlugin plugin : all()) {
            plugin.onResume(activity);
        }
    }

    public void onPause() {
        for (BasePlugin plugin : all()) {
            plugin.onPause();
        }
    }

    public void onPause(Activity activity) {
        for (BasePlugin plugin : all()) {
            plugin.onPause(activity);
        }
    }

    public void onStop() {
        for (BasePlugin plugin : all()) {
            plugin.onStop();
        }
    }

    public void onDestroy() {
        for (BasePlugin plugin : all()) {
            plugin.onDestroy();
        }
    }

    public void onFinish() {
        for (BasePlugin plugin : all()) {
            plugin.onFinish();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BasePlugin plugin : all()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (BasePlugin plugin : all()) {
            plugin.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Every plugin receives every permission result, so each must filter by requestCode itself.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BasePlugin plugin : all()) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
