/*
 * Main activity. It records itself in App as both mainActivity and curActivity before the plugin
 * activity's creation runs, and on destroy clears mainActivity if it still points here.
 */
package com.ralbetec.jalnoren;

import android.os.Bundle;

import com.jalnoren.app.App;

/**
 * 主界面：游戏与插件
 */
public class Main extends PluginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.get().mainActivity = this;
        App.get().curActivity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it is still this instance, so a newer Main that registered itself first
        // keeps its reference.
        if (App.get().mainActivity == this) {
            App.get().mainActivity = null;
        }
    }
}
