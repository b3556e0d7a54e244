/*
 * Tests parental filtering driven by two preference files: the remote policy's set of blocked
 * category names and the settings flag that turns parental mode on. ParentalControl filters lists
 * and refuses playback only while the flag is on. ParentalCatalogManager records the mode and
 * policy as a signature and decides which groups an import keeps. The helpers use commit, which
 * writes synchronously, so the code under test reads the new values at once.
 */
package com.ellato.m3uplayer;

import static com.ellato.m3uplayer.SettingsJobsTest.prefs;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;

import com.ellato.m3uplayer.data.Channel;
import com.ellato.m3uplayer.data.ContentType;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 11's rules: the remote policy's blocked categories, applied only with parental mode on. */
@RunWith(RobolectricTestRunner.class)
public class ParentalRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void policy(String... blocked) {
        // Replaces the whole blocked set; calling it with no names clears it.
        prefs("remote_server_policy").edit().putStringSet("parental_categories", Set.of(blocked)).commit();
    }

    private static void mode(boolean on) {
        prefs("titan_settings").edit().putBoolean("parental_enabled", on).commit();
    }

    private static Channel item(String group) {
        return new Channel(0, group + " item", null, "http://localhost:8099/live/" + group, group, ContentType.LIVE);
    }

    @Test public void blockedGroupsAreHiddenAndRefusedOnlyWhenOn() {
        // Entries are matched after trimming and without regard to case. The blank entry does not
        // block Noticias.
        policy(" Adultos ", "Adultos VOD", " ");
        Channel adult = item("adultos"), news = item("Noticias");
        // The null element shows that filtering tolerates nulls. With the mode off, the very same
        // list object comes back.
        List<Channel> items = Arrays.asList(adult, null, news);
        assertSame(items, ParentalControl.filterRestricted(context, items));
        assertFalse(ParentalControl.blockIfNeeded(context, "x", "Adultos"));
        assertFalse(ParentalControl.isRestricted(context, "Adultos"));

        mode(true);
        // With the mode on, both the blocked item and the null are dropped.
        assertEquals(List.of(news), ParentalControl.filterRestricted(context, items));
        assertTrue(ParentalControl.isRestricted(context, " ADULTOS vod"));
        assertFalse(ParentalControl.isRestricted(context, "Noticias"));
        assertFalse(ParentalControl.isRestricted(context, null));
        assertFalse(ParentalControl.blockIfNeeded(context, "x", "Noticias"));
        // A group that is not blocked shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        Intent open = new Intent(context, PlayerActivity.class).putExtra("name", "Canal Nocturno").putExtra("group", "Adultos");
        // Opening the player with a blocked group finishes it during create and shows the refusal
        // toast.
        assertTrue(Robolectric.buildActivity(PlayerActivity.class, open).create().get().isFinishing());
        assertEquals("Contenido bloqueado por el control parental.", ShadowToast.getTextOfLatestToast());

        policy("Noticias");
        assertEquals(List.of(adult), ParentalControl.filterRestricted(context, items));
        // With an empty policy nothing is blocked, and the input list comes back as is.
        policy();
        assertSame(items, ParentalControl.filterRestricted(context, items));
    }

    @Test public void catalogManagerImportsByModeAndKeepsSignature() {
        policy("Music", " kids ");
        ParentalCatalogManager.applyMode(context, true);
        assertTrue(prefs("titan_settings").getBoolean("parental_enabled", false));
        // The signature is the mode followed by the trimmed, lowercased and sorted names, so Music
        // and " kids " become [kids, music].
        assertEquals("on:[kids, music]", prefs("titan_settings").getString("parental_catalog_signature", ""));
        assertFalse(ParentalCatalogManager.shouldImport("KIDS "));
        assertTrue(ParentalCatalogManager.shouldImport("News"));
        // A null group is imported while the mode is on.
        assertTrue(ParentalCatalogManager.shouldImport(null));

        ParentalCatalogManager.applyMode(context, false);
        assertTrue(ParentalCatalogManager.shouldImport("kids"));
        assertEquals("off:[kids, music]", prefs("titan_settings").getString("parental_catalog_signature", ""));

        mode(true);
        policy("News");
        // reconcile rereads both preferences, so the manager follows the flag and the new policy
        // and rewrites the signature.
        ParentalCatalogManager.reconcile(context);
        assertTrue(ParentalCatalogManager.isEnabled());
        assertFalse(ParentalCatalogManager.shouldImport("news"));
        assertTrue(ParentalCatalogManager.shouldImport("kids"));
        assertEquals("on:[news]", prefs("titan_settings").getString("parental_catalog_signature", ""));
    }
}
