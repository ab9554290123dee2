/*
 * Robolectric tests of how SplashAct starts up. They check which runtime permissions it requests
 * and with what request code, and that Main is started with the IS_FROM_WONDERLAND extra, either
 * once the request is answered or at once when nothing is missing. They also check that the splash
 * just finishes when App already holds a Main. Each test sets the shadow application's grants
 * before building the activity, because the request has already been made when setup() returns.
 */
package com.ralbetec.jalnoren;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.jalnoren.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActTest {

    @Test
    public void asksForMissingPermissionsThenStartsMain() {
        // Only INTERNET is granted, so it must be left out of the request, while
        // WRITE_EXTERNAL_STORAGE must be in it.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        SplashAct splash = Robolectric.buildActivity(SplashAct.class,
                new Intent().putExtra("IS_FROM_WONDERLAND", true)).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(7004, request.requestCode);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertTrue(!java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.INTERNET));
        // The first recorded start is the permission-request action, and the null after it shows
        // that Main is not started before the answer arrives.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        // A new int array holds only zeros, which is the value of PERMISSION_GRANTED, so this
        // answers every requested permission as granted.
        splash.onRequestPermissionsResult(7004, request.requestedPermissions, new int[request.requestedPermissions.length]);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("IS_FROM_WONDERLAND", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withNothingMissingStartsMainAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // If SplashAct starts asking for a permission that is not granted here, a request is made
        // and this test fails.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES, Manifest.permission.REQUEST_DELETE_PACKAGES);
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondLaunchWhileMainLivesFinishes() {
        // No permissions are granted here, yet the splash must finish without starting anything,
        // which leaves the first Main in App.
        Robolectric.buildActivity(Main.class).setup();
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(App.get().mainActivity instanceof Main);
    }
}
