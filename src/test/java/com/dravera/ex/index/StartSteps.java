/*
 * Prepares the common start for main-screen tests. allowNotifications grants POST_NOTIFICATIONS on
 * the Robolectric application. toMain does that before Screens.toMain, so the permission is
 * already granted when the main screen is created.
 */
package com.dravera.ex.index;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dravera.ex.support.Screens;

import org.robolectric.RuntimeEnvironment;

/** The start on a phone whose user has allowed notifications, as the tests of the main screen's paths need it. */
public final class StartSteps {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private StartSteps() {
    }

    /**
     * Notifications allowed: MainActivity's request for them (API 33 and later) is answered at once
     * instead of opening the system's dialog (Screens.follow passes over that request, but a test
     * that checks no screen was started would see it).
     */
    public static void allowNotifications() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The program started as a user does, up to the main screen (Screens.toMain), notifications allowed. */
    public static MainActivity toMain() {
        allowNotifications();
        return Screens.toMain();
    }
}
