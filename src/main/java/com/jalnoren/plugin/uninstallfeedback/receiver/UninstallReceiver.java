/*
 * Receiver that passes the package name from the intent data to UninstallFeedbackManager; intents
 * without data are ignored.
 */
package com.jalnoren.plugin.uninstallfeedback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnoren.plugin.uninstallfeedback.helper.UninstallFeedbackManager;

/**
 * 有应用被卸载（不含覆盖安装）时显示卸载反馈
 */
public class UninstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() != null) {
            // Package broadcasts carry a package: URI, so for package:com.example.app the
            // scheme-specific part is com.example.app.
            UninstallFeedbackManager.showUninstallFeedback(context, intent.getData().getSchemeSpecificPart());
        }
    }
}
