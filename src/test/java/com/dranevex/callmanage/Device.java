package com.dranevex.callmanage;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import java.util.function.BooleanSupplier;

import device.CallLogProvider;
import device.ContactsProvider;

/**
 * The device as the tests and the start see it: the call-log and contacts stand-ins registered, and
 * a user who allows what the app asks for.
 */
public class Device {

    public static void install() {
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    }

    /** Allows each permission the activity asks for, as a user tapping "Allow", until it asks no more. */
    public static void allowRequests(Activity activity) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.PermissionsRequest answered = null;
        while (shadow.getLastRequestedPermission() != null && shadow.getLastRequestedPermission() != answered) {
            answered = shadow.getLastRequestedPermission();
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(answered.requestedPermissions);
            int[] granted = new int[answered.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(answered.requestCode, answered.requestedPermissions, granted);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds (background loads post back to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
