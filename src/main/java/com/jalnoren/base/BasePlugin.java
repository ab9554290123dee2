/*
 * Base type for plugins. Every lifecycle and result hook is an empty no-op, so a subclass
 * overrides only the callbacks it needs, and check() reports true unless a subclass says
 * otherwise.
 */
package com.jalnoren.base;

import android.app.Activity;
import android.content.Intent;

/**
 * 插件基类：PluginManager 按名字登记插件，并把 Main 的生命周期转给每个插件
 */
public abstract class BasePlugin {

    /** 插件是否可用（配置齐全） */
    public boolean check() {
        return true;
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    /**
     * The plain and Activity-taking overloads are separate methods. Overriding one does not
     * forward calls made to the other.
     */
    public void onResume(Activity activity) {
    }

    public void onPause() {
    }

    public void onPause(Activity activity) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onFinish() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
