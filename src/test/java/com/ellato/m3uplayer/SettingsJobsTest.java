/*
 * Drives Configuración, the parental PIN, profiles, the speed test, logout and the list change the
 * way a user would. It clicks views found by the start of their text and answers dialogs through
 * their single EditText. It then checks preferences, counts of catalog rows, and the queue of
 * activities each screen started. Robolectric only records started activities, so each next screen
 * is built by hand from the recorded intent with open. Most tests begin from
 * TestSupport.startLoaded, which loads the account served at TestSupport.SERVER.
 */
package com.ellato.m3uplayer;

import static com.ellato.m3uplayer.TestSupport.find;
import static com.ellato.m3uplayer.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ellato.m3uplayer.data.CatalogDatabase;


import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 to 13 as the user does them: Configuración, parental PIN, profiles, speed test, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Mode 0 is MODE_PRIVATE; using the application's preferences means the tests and the app read
     * and write the same store.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /**
     * Matches on the start of the text, so a row such as "Control parental: Desactivado" can be
     * found by its fixed part; returns null when nothing matches, which lets tests assert that a
     * view is absent.
     */
    static TextView text(View root, String start) {
        return (TextView) find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(start));
    }

    static View screen(Activity a) { return a.getWindow().getDecorView(); }

    /**
     * The decor view of the most recent dialog shown by any activity, found through Robolectric's
     * dialog tracking.
     */
    static View dialog() { return ShadowDialog.getLatestDialog().getWindow().getDecorView(); }

    /** Types into the latest dialog's field and presses its button. */
    static void answer(String value, String button) {
        ((EditText) find(dialog(), v -> v instanceof EditText)).setText(value);
        // A condition that is already true runs the main looper once, so work posted by the click
        // finishes before the caller asserts.
        text(dialog(), button).performClick();
        idleUntil(() -> true, 1000);
    }

    /** The next activity the given one started of that class (earlier ones are skipped). */
    static Intent next(Activity a, Class<?> type) {
        // Each getNextStartedActivity call removes one intent from the queue, so intents of other
        // classes are consumed and lost; the result is null once the queue is empty.
        Intent next;
        do next = shadowOf(a).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(type.getName()));
        return next;
    }

    static Intent started(Activity a, Class<?> type) {
        Intent next = next(a, type);
        assertNotNull(type.getSimpleName() + " not started", next);
        return next;
    }

    /**
     * setup takes the activity through create, start and resume with the given intent; a null
     * intent is passed on as is.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static SettingsActivity openSettings(MainActivity main) {
        // The click only records an intent, so the SettingsActivity is built from that intent.
        text(screen(main), "Configuración").performClick();
        return open(SettingsActivity.class, started(main, SettingsActivity.class));
    }

    static long rows(String where) {
        // A new helper is opened per count, and try-with-resources closes the database; a null
        // where counts every row in channels.
        try (SQLiteDatabase db = new CatalogDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase()) {
            return DatabaseUtils.queryNumEntries(db, "channels", where);
        }
    }

    /**
     * A restart here means MainActivity was started with FLAG_ACTIVITY_CLEAR_TASK and the screen
     * that did it is finishing.
     */
    static Intent assertRestarted(Activity from) {
        Intent main = started(from, MainActivity.class);
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(from.isFinishing());
        return main;
    }

    @Test public void parentalPinSwitchesToProtectedCatalog() {
        MainActivity main = TestSupport.startLoaded();
        // The loaded catalog must contain adult rows first, so the later count of 0 shows they
        // were removed.
        assertTrue(rows("group_name='Adultos'") > 0);
        SettingsActivity settings = openSettings(main);
        text(screen(settings), "Control parental: Desactivado").performClick();
        assertNotNull(text(dialog(), "Crear PIN parental"));
        answer("1234", "GUARDAR Y ACTIVAR");
        // Rebuilding the catalog runs off the main thread, so the test waits up to 60 seconds for
        // the success toast.
        idleUntil(() -> "Control parental activado.".equals(ShadowToast.getTextOfLatestToast()), 60000);
        assertTrue(prefs("titan_settings").getBoolean("parental_enabled", false));
        // Both adult groups are gone, yet other rows remain, so the catalog was filtered rather
        // than emptied.
        assertEquals(0, rows("group_name IN ('Adultos','Adultos VOD')"));
        assertTrue(rows(null) > 0);
        assertRestarted(settings);

        settings = open(SettingsActivity.class, null);
        text(screen(settings), "Control parental: Activado").performClick();
        // A wrong PIN shows a toast, leaves the dialog open and keeps the mode on.
        answer("0000", "CONTINUAR");
        assertEquals("PIN incorrecto.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(prefs("titan_settings").getBoolean("parental_enabled", false));
    }

    @Test public void parentalSwitchKeepsOldModeWhenCatalogFails() {
        prefs("active_playlist").edit().putString("url", "http://127.0.0.1:8099/get.php?username=demo&password=demo123&type=m3u_plus").commit();
        prefs("titan_settings").edit().putString("parental_pin", "1234").commit();
        SettingsActivity settings = open(SettingsActivity.class, null);
        text(screen(settings), "Cambiar PIN parental").performClick();
        answer("1234", "CONTINUAR");
        // A 5-digit PIN is refused; the dialog stays open, so the next answer goes into the same
        // field.
        answer("12345", "GUARDAR");
        assertEquals("El PIN debe tener 4 dígitos.", ShadowToast.getTextOfLatestToast());
        answer("5678", "GUARDAR");
        assertEquals("5678", prefs("titan_settings").getString("parental_pin", ""));

        text(screen(settings), "Control parental: Desactivado").performClick();
        answer("5678", "CONTINUAR");
        // The failure message has text after this prefix, so it is matched by startsWith;
        // String.valueOf turns a missing toast into "null" instead of throwing.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("No se pudo preparar el catálogo protegido"), 60000);
        assertFalse(prefs("titan_settings").getBoolean("parental_enabled", true));
        assertNotNull(text(screen(settings), "Control parental: Desactivado"));
        // After the failure the switch still reads Desactivado and no activity was started, so no
        // restart happened.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test public void profileGateAndProfileSettings() {
        MainActivity main = TestSupport.startLoaded();
        // With no confirmed profile stored, loading the catalog makes MainActivity start the gate
        // on its own.
        ProfileGateActivity gate = open(ProfileGateActivity.class, started(main, ProfileGateActivity.class));
        text(screen(gate), "Principal").performClick();
        SharedPreferences p = prefs("titan_settings");
        assertEquals("Principal", p.getString("active_profile", ""));
        assertTrue(p.getBoolean("profile_setup_complete", false) && ProfileFlow.isConfirmationCurrent(p));
        assertTrue(gate.isFinishing());
        // Robolectric does not resume MainActivity when the gate finishes, so onResume is called
        // by hand to refresh the profile header.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(((TextView) TestSupport.view(main, "activeProfileName")).getText().toString().contains("Viendo: Principal"));
        assertNull("gate opened again", next(main, ProfileGateActivity.class));

        SettingsActivity settings = openSettings(main);
        text(screen(settings), "Perfiles").performClick();
        ProfileGateActivity manage = open(ProfileGateActivity.class, started(settings, ProfileGateActivity.class));
        text(screen(manage), "Agregar perfil").performClick();
        // A blank name is refused with a toast; the same dialog then accepts "Nino".
        answer("  ", "GUARDAR");
        assertEquals("Escribe un nombre para el perfil.", ShadowToast.getTextOfLatestToast());
        answer("Nino", "GUARDAR");
        text(screen(manage), "Nino").performClick();
        // Item 0 of the profile's menu leads to a name dialog; saving "Kids" renames "Nino" in the
        // stored list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        answer("Kids", "GUARDAR");
        // Profiles are stored one per line as name|false|0, in the order they were added.
        assertEquals("Principal|false|0\nKids|false|0", p.getString("profiles", ""));
        text(screen(manage), "Principal").performClick();
        // Item 1 of the menu deletes the profile; Principal leaves the stored list and the screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Kids|false|0", p.getString("profiles", ""));
        assertNull(text(screen(manage), "Principal"));

        // Cambiar perfil finishes Configuración and starts the gate; choosing Kids makes it the
        // active profile.
        text(screen(settings), "Cambiar perfil").performClick();
        assertTrue(settings.isFinishing());
        ProfileGateActivity force = open(ProfileGateActivity.class, started(settings, ProfileGateActivity.class));
        text(screen(force), "Kids").performClick();
        assertEquals("Kids", p.getString("active_profile", ""));
    }

    @Test public void speedTestAndLogout() {
        MainActivity main = TestSupport.startLoaded();
        SettingsActivity settings = openSettings(main);
        text(screen(settings), "Test de velocidad de Internet").performClick();
        // The speed test runs against the network, so the test waits up to 90 seconds for its
        // completion text.
        idleUntil(() -> text(screen(settings), "Prueba completada") != null, 90000);
        String results = text(screen(settings), "Velocidad disponible").getText().toString();
        // The results must read, in this order, download and upload in Mbps with one decimal and
        // latency in whole ms; a speed of 0.0 fails the test.
        assertTrue(results, results.matches("(?s).*Descarga: \\d+\\.\\d Mbps\nSubida: \\d+\\.\\d Mbps\nLatencia aproximada: \\d+ ms.*"));
        assertFalse(results.contains("Descarga: 0.0") || results.contains("Subida: 0.0"));

        text(screen(settings), "Volver a Configuración").performClick();
        text(screen(settings), "Cerrar sesión").performClick();
        // Cancel closes the dialog and keeps the session active.
        text(dialog(), "CANCELAR").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(prefs("titan_settings").getBoolean("session_active", false));
        text(screen(settings), "Cerrar sesión").performClick();
        // Confirming clears session_active and the playlist URL, then restarts MainActivity; after
        // 200 ms it shows the login panel.
        text(dialog(), "CERRAR SESIÓN").performClick();
        assertFalse(prefs("titan_settings").getBoolean("session_active", true));
        assertEquals("", prefs("active_playlist").getString("url", ""));
        MainActivity next = open(MainActivity.class, assertRestarted(settings));
        TestSupport.idleFor(200);
        assertEquals(View.VISIBLE, TestSupport.view(next, "loginPanel").getVisibility());
    }

    @Test public void changeListClearsCatalogAndBackFinishes() {
        MainActivity main = TestSupport.startLoaded();
        SettingsActivity settings = openSettings(main);
        // Changing the list ends the session, clears the URL and deletes every catalog row before
        // the restart.
        text(screen(settings), "Cambiar lista o servidor").performClick();
        assertFalse(prefs("titan_settings").getBoolean("session_active", true));
        assertEquals("", prefs("active_playlist").getString("url", ""));
        assertEquals(0, rows(null));
        assertRestarted(settings);

        settings = open(SettingsActivity.class, null);
        // Volver only finishes Configuración.
        text(screen(settings), "Volver").performClick();
        assertTrue(settings.isFinishing());
    }
}
