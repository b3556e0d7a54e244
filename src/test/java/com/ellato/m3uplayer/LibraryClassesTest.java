/*
 * Exercises the parental PIN store and the brand and avatar lookups against Robolectric's
 * application context. The PIN test walks the store through refused activations, a successful one,
 * a fresh instance reading the saved state, and deactivation.
 */
package com.ellato.m3uplayer;

import static org.junit.Assert.*;

import android.content.Context;

import app.aldario.android.brand.BrandConfig;
import app.aldario.android.domain.ProfileAvatars;
import app.aldario.android.session.ParentalStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: library calls of the classes kept from another version. */
@RunWith(RobolectricTestRunner.class)
public class LibraryClassesTest {
    @Test public void parentalStorePin() {
        Context context = RuntimeEnvironment.getApplication();
        ParentalStore store = new ParentalStore(context);
        // Before any activation nothing verifies. A mismatched confirmation, a PIN with a letter
        // and a three-digit PIN are each refused, and the mode stays off.
        assertFalse(store.verify("1234"));
        assertFalse(store.activate("1234", "4321"));
        assertFalse(store.activate("12a4", "12a4"));
        assertFalse(store.activate("123", "123"));
        assertFalse(store.enabled());

        assertTrue(store.activate("1234", "1234"));
        // A new instance over the same context sees the activation, so the state outlives the
        // object that wrote it.
        ParentalStore again = new ParentalStore(context);
        assertTrue(again.enabled());
        assertTrue(again.verify("1234"));
        assertFalse(again.verify("4321"));
        // The raw PIN appears as no value in the store's preferences file.
        assertFalse(context.getSharedPreferences("ydt_parental", 0).getAll().containsValue("1234"));
        // A wrong PIN leaves the mode on, and only the matching PIN turns it off.
        assertFalse(again.deactivate("0000"));
        assertTrue(again.enabled());
        assertTrue(again.deactivate("1234"));
        assertFalse(again.enabled());
    }

    @Test public void brandAndAvatars() {
        BrandConfig brand = BrandConfig.current();
        assertEquals("your-team-oficial", brand.slug());
        assertEquals("Your Team Oficial", brand.displayName());
        assertTrue(brand.privacyUrl().endsWith("/your-team-oficial/privacy"));
        // The avatar list has ten entries, and first returns its first element.
        assertEquals(10, ProfileAvatars.current().size());
        assertTrue(ProfileAvatars.current().get(0).startsWith("your_avatar_"));
        assertEquals(ProfileAvatars.current().get(0), ProfileAvatars.first());
    }
}
