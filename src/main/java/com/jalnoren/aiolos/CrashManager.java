/*
 * Singleton that installs one process-wide uncaught-exception handler. The handler stores the
 * failing thread and throwable, then passes them to the registered callback. With no callback, it
 * hands them straight to the handler that was in place before startup. On the callback path that
 * earlier handler runs only if defaultUnCaughtExceptionHandler is called. Lua errors go to the
 * callback only.
 */
package com.jalnoren.aiolos;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 崩溃捕获：未捕获异常与 Lua 错误交给回调，记录后再交还系统默认的处理
 */
class CrashManager {

    /**
     * The Throwable form receives uncaught exceptions and the String form receives Lua errors.
     */
    interface CrashCallback {
        void onCrash(Throwable tr);

        void onCrash(String reason);
    }

    private static final CrashManager instance = new CrashManager();

    private Application application;
    private CrashCallback callback;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Thread crashThread;
    private Throwable crash;

    public static CrashManager get() {
        return instance;
    }

    public synchronized void startup(Application application) {
        this.application = application;
        // A saved handler means the wrapper is already installed, so repeat calls only update the
        // application.
        if (defaultHandler != null) {
            return;
        }
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crashThread = t;
                crash = e;
                if (callback != null) {
                    callback.onCrash(e);
                } else {
                    defaultUnCaughtExceptionHandler();
                }
            }
        });
    }

    public void onCrashListener(CrashCallback callback) {
        this.callback = callback;
    }

    /**
     * 把捕获的崩溃交还系统默认的处理
     */
    public void defaultUnCaughtExceptionHandler() {
        // Does nothing until a crash has been captured, and also when there was no earlier
        // handler.
        if (defaultHandler != null && crash != null) {
            defaultHandler.uncaughtException(crashThread, crash);
        }
    }

    /**
     * 页面切换通知原生（C++）崩溃捕获库；本工程无原生库
     */
    public void viewActivating(String view, String page) {
    }

    /**
     * 原生崩溃捕获库写下的记录，一行一条 JSON
     */
    public ArrayList<String> readByLineForJsonFromCppCache() throws IOException {
        // With no application yet, the null file makes read return an empty list.
        return CacheFileStore.read(application == null ? null : new File(application.getFilesDir(), "aiolos_cpp_crash.cache"));
    }

    /**
     * With no callback set, the Lua error is dropped.
     */
    public void caughtLuaError(String error) {
        if (callback != null) {
            callback.onCrash(error);
        }
    }
}
