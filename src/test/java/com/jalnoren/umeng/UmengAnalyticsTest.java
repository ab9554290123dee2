/*
 * Checks that UmengAnalytics passes null labels and null map keys through to MobclickAgent without
 * failing, and that init sets the app key. MobclickAgent holds each event as "id label" text, with
 * a map shown in its toString form, such as {null=v}.
 */
package com.jalnoren.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnoren.app.App;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class UmengAnalyticsTest {

    @Test
    public void umengEventsTakeNullLabels() {
        UmengAnalytics.get().init();
        UmengAnalytics.get().sendEvent("u1", null, true);
        UmengAnalytics.get().sendEventWithMap("u2", null, "v");
        assertEquals("jalnoren_newyear", MobclickAgent.appKey);
        assertTrue(MobclickAgent.events.contains("u1 null"));
        assertTrue(MobclickAgent.events.contains("u2 {null=v}"));
    }
}
