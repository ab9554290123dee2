/*
 * Shows short toasts on the main thread through UIUtil.postTaskSafely, so callers may be on any
 * thread. debugToast shows a toast only when App's debug flag is set.
 */
package com.jalnoren.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.jalnoren.app.App;

/**
 * 提示
 */
public class ToastUtil {

    public static void toastShort(final String msg) {
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.get(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToastInBottom(final String msg) {
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(App.get(), msg, Toast.LENGTH_SHORT);
                // Bottom-centred and lifted 40 dp, converted to pixels by UIUtil.dip2Px.
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, UIUtil.dip2Px(40));
                toast.show();
            }
        });
    }

    /** 仅调试包提示 */
    public static void debugToast(String msg) {
        if (App.get().debug) {
            toastShort(msg);
        }
    }
}
