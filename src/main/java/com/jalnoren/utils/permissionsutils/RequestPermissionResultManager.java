/*
 * Fans out permission request results. addListener() registers each listener once, and
 * onRequestPermissionsResult() passes the same permission array to every listener registered at
 * that moment.
 */
package com.jalnoren.utils.permissionsutils;

import java.util.ArrayList;
import java.util.List;

/**
 * 把权限申请结果分发给登记的监听
 */
public class RequestPermissionResultManager {

    public interface Listener {
        void onResult(String[] permissions);
    }

    private static final RequestPermissionResultManager INSTANCE = new RequestPermissionResultManager();

    private final List<Listener> listeners = new ArrayList<>();

    public static RequestPermissionResultManager get() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        // contains compares with equals, so adding an equal listener again is ignored.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void onRequestPermissionsResult(String[] permissions) {
        // Iterating over a copy lets a listener add another during its callback without a
        // ConcurrentModificationException. Listeners added this way are first called on the next
        // result.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onResult(permissions);
        }
    }
}
