/*
 * Singleton front end that stores the context, app key and channel, then passes lifecycle, event,
 * tracking and configuration calls on to the package's module singletons. init must run first: it
 * handles first startup, sets up config and encryption, hands the same three values to each module
 * in a fixed order, and finally registers the page tracker's listener with the manager. The
 * lifecycle methods call the modules in fixed sequences. The recordEvent, startEvent, endEvent and
 * startTrack methods are synchronized on this instance. When debug is set, several calls also log,
 * and startTrack warns if its target does not look like an app package name.
 */
package com.jalnoren.aiolos;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

/**
 * Description : 入口处类
 */

class AiolosCore {

    /**
     * Context, appKey and channel are set only by init. debug starts false and changes only
     * through setDebug.
     */
    private Context context;
    private String appKey;
    private String channel;
    private boolean debug;

    /**
     * The holder class is loaded on the first getInstance call, so the class loader creates the
     * instance lazily and only once.
     */
    private static class SingletonHolder {
        private static final AiolosCore instance = new AiolosCore();
    }

    private AiolosCore() {
    }

    public static synchronized AiolosCore getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * An exception in any step skips every later step and is only printed, not passed to the
     * caller.
     */
    public void init(Context context, String appKey, String channel) {
        this.context = context;
        this.appKey = appKey;
        this.channel = channel;

        try {
            // First-startup handling runs before config and module setup, so its attach and
            // recordFirstStartup calls happen before those modules' init.
            initFirstStartup(this.context);
            AiolosConfig.init(this.context);
            AesEncryptor.init();

            UserIdManager.getInstance().init(this.context, this.appKey, this.channel);
            ABTestFactory.getInstance().init(this.context, this.appKey, this.channel);
            RemoteAreaConfig.getInstance().init(this.context, this.appKey, this.channel);
            PageTracker.getInstance().init(this.context, this.appKey, this.channel);
            EventCache.getInstance().init(this.context, this.appKey, this.channel);
            NetInfoProvider.getInstance().init(this.context, this.appKey, this.channel);
            AppInfoFactory.getInstance().init(this.context, this.appKey, this.channel);
            EventTracker.getInstance().init(this.context, this.appKey, this.channel);
            ModuleLogic.getInstance().init(this.context, this.appKey, this.channel);
            TrackReporter.getInstance().init(this.context, this.appKey, this.channel);

            // The manager is set up after all other modules. The page tracker's listener is
            // registered only once the manager is initialized.
            AiolosManager.getInstance().init(this.context, this.appKey, this.channel);
            AiolosManager.getInstance().registerListener(PageTracker.getInstance().createRecordListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startModules() {
        EventCache.getInstance().flushEvents();
        EventTracker.getInstance().checkAndUpload();
        ModuleLogic.getInstance().onForeground();
        TrackReporter.getInstance().onCleanup();
        PageTracker.getInstance().onStop();
        AiolosManager.getInstance().refreshSession();
    }

    public void stopModules() {
        EventTracker.getInstance().reset();
        EventCache.getInstance().resetTimers();
        ModuleLogic.getInstance().onCleanup();
        TrackReporter.getInstance().onPrepare();
        PageTracker.getInstance().onStart();
        AiolosManager.getInstance().reset();
    }

    public void pauseModules() {
        EventCache.getInstance().onCleared();
        EventTracker.getInstance().saveEvents();
        ModuleLogic.getInstance().onBackground();
        TrackReporter.getInstance().flush();
        PageTracker.getInstance().onPause();
        AiolosManager.getInstance().pauseTracking();
    }

    /**
     * Unlike the other lifecycle methods, this touches only the reporter.
     */
    public void flushModule() {
        TrackReporter.getInstance().stop();
    }

    public void flushAll() {
        EventCache.getInstance().onFlushed();
        EventTracker.getInstance().flushEvents();
        TrackReporter.getInstance().release();
        PageTracker.getInstance().onResume();
        AiolosManager.getInstance().saveSessionDuration();
    }

    /**
     * Same first four steps as flushAll, but it ends with the manager's onExit, which receives the
     * listener, instead of saving the session duration.
     */
    public void onExit(IOnExitListener listener) {
        EventCache.getInstance().onFlushed();
        EventTracker.getInstance().flushEvents();
        TrackReporter.getInstance().release();
        PageTracker.getInstance().onResume();
        AiolosManager.getInstance().onExit(listener);
    }

    public void setUserId(String uid) {
        UserIdManager.getInstance().applyId(uid);
    }

    public void enterModule(String moduleName) {
        ModuleLogic.getInstance().registerModule(moduleName);
        if (debug) {
            Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】enterModule:[moduleName:" + moduleName + "]");
        }
    }

    public void exitModule(String moduleName) {
        ModuleLogic.getInstance().unregisterModule(moduleName);
        if (debug) {
            Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】exitModule:[moduleName:" + moduleName + "]");
        }
    }

    /**
     * 设置自定义分类
     */
    public void setCustomValue(String key, String value) {
        // The pair is sent both to the manager's config and to the module logic's parameters.
        AiolosManager.getInstance().applyConfig(key, value);
        ModuleLogic.getInstance().putParam(key, value);
        if (debug) {
            Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】setCS:[key:" + key + ", value:" + value + "]");
        }
    }

    public void setTag(String tag) {
        // Stored under the fixed key "tag" through the same applyConfig path as setCustomValue,
        // but not passed to the module logic.
        AiolosManager.getInstance().applyConfig("tag", tag);
    }

    public void setLastUseDurationListener(IGetAppLastUseDurationListener lastUseDurationListener) {
        AiolosManager.getInstance().setLastUseDurationListener(lastUseDurationListener);
    }


    /**
     * The flag defaults to true when it is absent, so on a fresh install the block runs once. It
     * is saved as false only at the end, so if an earlier step throws, the flag stays true and the
     * block runs again on the next init.
     */
    private void initFirstStartup(Context context) {
        boolean first = AiolosPrefs.getBoolean(context, "firststartup", true);
        if (first) {
            AiolosConfig.firstStartupTime = Clock.currentTimeSeconds();
            AiolosManager.getInstance().attach(context);
            EventTracker.getInstance().recordFirstStartup(context);
            TrackReporter.getInstance().recordFirstStartup(context);
            AiolosPrefs.saveBoolean(context, "firststartup", false);
        }
    }

    /**
     * Synchronized on this instance, so event calls from several threads reach the cache one at a
     * time.
     */
    public synchronized void recordEvent(String eventId) {
        EventCache.getInstance().logEvent(eventId);
        if (debug) {
            Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】recordEvent:[eventid:" + eventId + "]");
        }
    }

    public synchronized void recordEvent(String eventId, String arg1, String arg2) {
        EventCache.getInstance().logEvent(eventId, arg1, arg2);
        if (debug) {
            Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】recordEvent:[eventid:" + eventId + ",arg1:" + arg1 + ",arg2:" + arg2 + "]");
        }
    }

    public synchronized void startEvent(String eventId) {
        // The one-argument form is the three-argument call with both arguments empty.
        EventCache.getInstance().startEvent(eventId, "", "");
        if (debug) {
            Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】startEvent:[eventid:" + eventId + "]");
        }
    }

    public synchronized void startEvent(String eventId, String arg1, String arg2) {
        EventCache.getInstance().startEvent(eventId, arg1, arg2);
        if (debug) {
            Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】startEvent:[eventid:" + eventId + ",arg1:" + arg1 + ",arg2:" + arg2 + "]");
        }

    }

    public synchronized void endEvent(String eventId) {
        // Unlike startEvent, this writes no debug log.
        EventCache.getInstance().endEventAndFlush(eventId);
    }

    public synchronized void startTrack(String arg1, String arg2, String aims) {
        // The record reaches both the tracker and the reporter before any check, so a malformed
        // aims is still recorded. The check below only warns.
        EventTracker.getInstance().addEvent(arg1, arg2, aims);
        TrackReporter.getInstance().addRecord(arg1, arg2, aims);
        if (debug) {
            // aims 应为 app 包名
            if (!aims.startsWith("com.") || aims.equals(AiolosConfig.sdkName)) {
                String assistantTips = "startTrack(arg1, arg2, aims)方法参数传递错误！arg1应该是位置，arg2是子位置，aims是点击图片（按钮）对应的app包名！请检查修改~";
                Log.e("com.jalnoren.aiolos", "【aiolos】" + assistantTips);
                // The three identical long toasts are queued and shown in turn.
                Toast.makeText(context, "【流量跟踪】" + assistantTips, Toast.LENGTH_LONG).show();
                Toast.makeText(context, "【流量跟踪】" + assistantTips, Toast.LENGTH_LONG).show();
                Toast.makeText(context, "【流量跟踪】" + assistantTips, Toast.LENGTH_LONG).show();
            }
            Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】-bbb-startTrack:[trackArg1:" + arg1 + ",trackArg2:" + arg2 + ",aims:" + aims + "]");
        }

    }

    public synchronized void startTrack(String arg1, String arg2, Map<String, String> aims) {
        // Same dual recording as the string form. The checks below need both this instance's debug
        // flag and the Aiolos instance's debug flag.
        EventTracker.getInstance().addEvent(arg1, arg2, aims);
        TrackReporter.getInstance().addRecordFromMap(arg1, arg2, aims);
        if (debug && Aiolos.getInstance().isDebug()) {
            StringBuffer sb = new StringBuffer();
            sb.append("aims:");
            // A null or empty map skips the loop, so the log shows only "aims:". For
            // {"tcs":"1","com.foo":"x"} the text becomes
            // "aims:(key:tcs,value:1)(key:com.foo,value:x)" with no warning.
            if (aims != null && aims.size() > 0) {
                for (Map.Entry<String, String> entry : aims.entrySet()) {
                    String key = entry.getKey();
                    sb.append("(");
                    sb.append("key:" + key + ",");
                    sb.append("value:" + entry.getValue() + ")");
                    if (Aiolos.getInstance().isDebug()) {
                        // Warns when a key other than "tcs" is no app package name, as the string
                        // form does.
                        if (!"tcs".equals(key) && (!key.startsWith("com.") || key.equals(AiolosConfig.sdkName))) {
                            String assistantTips = "startTrack(String arg1, String arg2, Map<String, String> aims)方法参数传递错误！arg1应该是位置，arg2是子位置，aims是一个map对象，其中key是点击图片（按钮）对应的app包名，value是激活方式！请修改哦~";
                            Log.e("com.jalnoren.aiolos", "【aiolos】" + assistantTips);
                            Toast.makeText(context, "【流量跟踪】" + assistantTips, Toast.LENGTH_LONG).show();
                            Toast.makeText(context, "【流量跟踪】" + assistantTips, Toast.LENGTH_LONG).show();
                            Toast.makeText(context, "【流量跟踪】" + assistantTips, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            if (debug) {
                Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】startTrack:[trackArg1:" + arg1 + ",trackArg2:" + arg2 + "," + sb.toString() + "]");
            }
        }
    }

    public void setExtra(String arg1, String arg2) {
        // Both arguments are handed unchanged to the page tracker as a view activation.
        PageTracker.getInstance().recordViewActivating(arg1, arg2);
    }

    /**
     * 报告Lua层的异常错误
     *
     * @param exception Lua层抛出的异常
     */
    public void reportLuaError(String exception) {
        // The error text goes to the crash manager first. The log is written afterwards and only
        // in debug mode.
        CrashManager.get().caughtLuaError(exception);
        if (debug) {
            Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】caughtLuaError:[error:" + exception + "]");
        }
    }

    public ABTest getABTest(String guid) {
        // The guid is passed straight to the factory, which builds the test.
        return ABTestFactory.getInstance().createTest(guid);
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        // This flag alone controls every debug log here, but the map form of startTrack also needs
        // Aiolos to report debug.
        this.debug = debug;
    }

    public void reset() {
    }
}
