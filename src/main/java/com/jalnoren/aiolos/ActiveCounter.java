/*
 * Tracks a count of active holders in static state: acquire increments it and marks a first entry
 * when it rose from zero, release decrements it, and isActive reports whether it is positive.
 */
package com.jalnoren.aiolos;

import android.content.Context;

class ActiveCounter {

    private static int refCount;

    private static boolean firstEntry;

    public static boolean isActive(Context context) {
        return refCount > 0;
    }

    public static boolean isFirstEntry(Context context) {
        return firstEntry;
    }

    public static void acquire() {
        firstEntry = false;
        if (refCount == 0) {
            firstEntry = true;
        }
        ++refCount;
    }

    public static void release() {
        --refCount;
    }
}
