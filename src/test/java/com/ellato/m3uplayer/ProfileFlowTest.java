/*
 * Tests ProfileFlow and FavoriteManager against the "titan_settings" preferences. The confirmed
 * helper writes an active profile and a confirmation time. Each test then calls the code under
 * test, so every assertion sees the values written just before it. The tests cover three things:
 * when a confirmation counts as current, when the catalog-ready hook opens ProfileGateActivity,
 * and how history and favorite stores are kept apart by profile name.
 */
package com.ellato.m3uplayer;

import static com.ellato.m3uplayer.SettingsJobsTest.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ellato.m3uplayer.data.Channel;
import com.ellato.m3uplayer.data.ContentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 12's rules: the weekly gate and the per-profile stores. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFlowTest {
    /**
     * One day in milliseconds (86,400,000); the long literal keeps daysAgo * DAY from overflowing
     * int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final SharedPreferences p = prefs("titan_settings");

    /**
     * Stores the profile name and a confirmation time daysAgo days in the past; commit writes
     * synchronously, so the next read already sees both values.
     */
    private void confirmed(String profile, long daysAgo) {
        p.edit().putString("active_profile", profile)
            .putLong("profile_last_confirmed", System.currentTimeMillis() - daysAgo * DAY).commit();
    }

    /**
     * Trace: 6 days ago with "Ana" is current; a blank name is not, even when confirmed just now;
     * 8 days ago has lapsed.
     */
    @Test public void confirmationNeedsProfileAndLessThanAWeek() {
        confirmed("Ana", 6);
        assertTrue(ProfileFlow.isConfirmationCurrent(p));
        confirmed("  ", 0);
        assertFalse(ProfileFlow.isConfirmationCurrent(p));
        confirmed("Ana", 8);
        assertFalse(ProfileFlow.isConfirmationCurrent(p));
        // Only the timestamp is reset here, so "Ana" from the previous step is still set; a time
        // of 0 still counts as not current.
        p.edit().putLong("profile_last_confirmed", 0).commit();
        assertFalse(ProfileFlow.isConfirmationCurrent(p));
    }

    @Test public void catalogReadyOpensTheGateOnceWhenLapsed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With nothing stored yet, the hook starts no activity.
        ProfileFlow.onCatalogReady(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With an active session and a confirmation one day old, no gate starts, and the hook
        // records profile_setup_complete.
        p.edit().putBoolean("session_active", true).commit();
        confirmed("Ana", 1);
        ProfileFlow.onCatalogReady(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(p.getBoolean("profile_setup_complete", false));

        // Once the confirmation is 8 days old, the gate starts and profile_gate_opening is set.
        confirmed("Ana", 8);
        ProfileFlow.onCatalogReady(activity);
        Intent gate = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileGateActivity.class.getName(), gate.getComponent().getClassName());
        assertTrue(p.getBoolean("profile_gate_opening", false));
        // The flag set by the previous call keeps this second call from starting the gate again.
        ProfileFlow.onCatalogReady(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Trace: " " and "principal" give the same history name, and " Kids " and "kids" give another;
     * a favorite toggled under " Kids " shows under "kids" but not under "principal".
     */
    @Test public void historyAndFavoritesArePerProfile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Channel channel = new Channel(0, "Uno", null, "http://localhost:8099/live/1.ts", "Noticias", ContentType.LIVE);
        confirmed(" ", 0);
        String principal = ProfileFlow.historyName(activity);
        confirmed(" Kids ", 0);
        String kids = ProfileFlow.historyName(activity);
        FavoriteManager.toggle(activity, channel);
        confirmed("kids", 0);
        assertEquals(kids, ProfileFlow.historyName(activity));
        assertTrue(FavoriteManager.isFavorite(activity, channel));
        confirmed("principal", 0);
        assertEquals(principal, ProfileFlow.historyName(activity));
        assertNotEquals(kids, principal);
        assertFalse(FavoriteManager.isFavorite(activity, channel));
    }
}
