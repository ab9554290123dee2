/*
 * Test helper that lets market: links resolve under Robolectric. It adds an activity to the shadow
 * package manager, then attaches a VIEW filter for the market scheme to it.
 * addActivityIfNotPresent keeps repeated calls from adding the activity twice.
 */
package com.jalnoren;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalnoren.app.App;

import static org.robolectric.Shadows.shadowOf;

/** Installs an app market on the test device, so that market:// links open. */
public final class TestMarket {

    public static void install() {
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so the filter needs it
        // to match.
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        shadowOf(App.get().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(App.get().getPackageManager()).addIntentFilterForActivity(store, market);
    }
}
