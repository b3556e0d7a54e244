/*
 * Drives the main screen end to end in a 960 by 540 dp landscape configuration. It covers loading
 * an M3U list by URL, loading an Xtream account, refusing bad input, cancelling a load, and
 * starting again with a cached catalog. TestSupport helpers start the activity, type into fields
 * and idle the looper until a condition holds. The local helpers read views by id and search the
 * laid-out view tree for a card's NUEVO badge. Later steps in each test rely on the catalog
 * database and preferences written by earlier steps, so their order matters.
 */
package com.ellato.m3uplayer;

import static com.ellato.m3uplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.ellato.m3uplayer.data.*;
import java.lang.reflect.Field;
import java.util.List;
import kotlinx.coroutines.flow.StateFlow;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-4 of the main screen: loading a list or an account, mistakes, the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LoadingJobsTest {
    /**
     * Toast text expected when the typed server is not accepted.
     */
    static final String REFUSED = "Este servidor no está autorizado para Demo Stream Plus.";

    static int vis(Activity a, String id) { return view(a, id).getVisibility(); }
    static String text(Activity a, String id) { return ((TextView) view(a, id)).getText().toString(); }
    /**
     * The home counts as shown only when the sections adapter has items and the scroll container
     * is visible.
     */
    static boolean shown(Activity a) { return ((RecyclerView) view(a, "homeSections")).getAdapter().getItemCount() > 0 && vis(a, "contentScroll") == View.VISIBLE; }

    /** The NUEVO badge of the home card titled name, or null when no such card is laid out. */
    static View badge(View v, String name) {
        // Matches a title view by its text, then looks up the badge in that title's parent. The
        // search is depth-first and returns the first match found.
        if (v.getId() == R.id.title && name.contentEquals(((TextView) v).getText())) return ((View) v.getParent()).findViewById(R.id.newBadge);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View b = badge(((ViewGroup) v).getChildAt(i), name);
            if (b != null) return b;
        }
        return null;
    }

    @Test public void loadsAnM3uListByUrlThenBadgesWhatIsNew() {
        MainActivity a = start();
        View root = a.getWindow().getDecorView();
        a.selectM3u(root);
        type(a, "urlInput", SERVER + "/list.m3u");
        view(a, "loadButton").performClick();
        // The home renders asynchronously after the load, so this polls until the known card's
        // badge is laid out.
        idleUntil(() -> shown(a) && badge(root, "Deportes Uno") != null, 30000);
        assertEquals("Operación Tormenta (2026)", text(a, "heroTitle"));
        // On the first catalog loaded here, the channel is not marked new.
        assertEquals(View.GONE, badge(root, "Deportes Uno").getVisibility());
        // The account lists the same channels and movies but its series are new to this device.
        a.selectXtream(root);
        submitXtream(a, "demo", "demo123");
        idleUntil(() -> badge(root, "Vecinos al Límite") != null, 30000);
        assertEquals(View.VISIBLE, badge(root, "Vecinos al Límite").getVisibility());
        assertEquals(View.GONE, badge(root, "Deportes Uno").getVisibility());
        assertTrue(text(a, "heroSubtitle").startsWith("Serie"));
    }

    @Test public void loadsAnXtreamAccountThroughTheCatalogImporter() {
        MainActivity a = startLoaded();
        // The account is kept as an m3u_plus entry URL built from server, user and password.
        assertEquals(SERVER + "/get.php?username=demo&password=demo123&type=m3u_plus&output=ts", a.getEntryUrl());
        for (String tab : new String[]{"tabLive", "tabMovies", "tabSeries"}) assertEquals(View.VISIBLE, vis(a, tab));
        // Fifteen rows with a category id reach the channels table, so the import went through the
        // database.
        assertEquals(15, DatabaseUtils.queryNumEntries(new CatalogDatabase(a).getReadableDatabase(), "channels", "category_id!=''"));
        a.togglePassword(new ImageButton(a));
        // Toggling makes the password visible: 145 is TYPE_CLASS_TEXT (1) plus
        // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (144).
        assertEquals(145, ((EditText) view(a, "xtreamPassword")).getInputType());
    }

    @Test public void refusesBadEntriesAndShowsLoadErrors() {
        MainActivity a = start();
        view(a, "loadButton").performClick();
        type(a, "xtreamServer", "other.example:8099");
        type(a, "xtreamUser", "demo");
        type(a, "xtreamPassword", "demo123");
        view(a, "loadButton").performClick();
        // The empty-form click and the unaccepted server each show a toast, so two in all, the
        // latest being the refusal.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        submitXtream(a, "demo", "wrong");
        // A wrong password reaches the server, which answers 401. The error text shows and the
        // login panel stays hidden until manage is pressed.
        idleUntil(() -> vis(a, "errorText") == View.VISIBLE, 30000);
        assertEquals("El servidor respondió con el código HTTP 401.", text(a, "errorText"));
        assertEquals(View.GONE, vis(a, "loginPanel"));
        view(a, "manageButton").performClick();
        assertEquals(View.VISIBLE, vis(a, "loginPanel"));
    }

    /**
     * getDeclaredField searches only the object's own class, so the field must be declared there
     * and not inherited.
     */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test public void cancelKeepsTheEarlierCatalog() throws Exception {
        MainActivity a = startLoaded();
        List<Channel> before = new CatalogDatabase(a).loadActiveChannels();
        View root = a.getWindow().getDecorView();
        a.selectM3u(root);
        type(a, "urlInput", SERVER + "/list.m3u");
        // The list request waits on the HTTP client's dispatcher until Cancelar is pressed, as a
        // slow list would, so the small stand-in list can't finish first.
        OkHttpClient client = (OkHttpClient) field(field(field(a, "viewModel"), "repository"), "client");
        synchronized (client.dispatcher()) {
            view(a, "loadButton").performClick();
            view(a, "cancelButton").performClick();
        }
        // After cancelling, the login panel returns with its inputs enabled, and the earlier
        // fifteen channels are still in the database.
        idleFor(1500);
        assertEquals(View.VISIBLE, vis(a, "loginPanel"));
        assertTrue(view(a, "loadButton").isEnabled() && view(a, "urlInput").isEnabled());
        assertEquals(before, new CatalogDatabase(a).loadActiveChannels());
        assertEquals(15, DatabaseUtils.queryNumEntries(new CatalogDatabase(a).getReadableDatabase(), "channels"));
        // Loading again without cancelling finishes within 300 ms of idle time. The account's
        // series badge is still present afterwards.
        view(a, "loadButton").performClick();
        idleFor(300);
        assertTrue(shown(a));
        assertNotNull(badge(root, "Vecinos al Límite"));
    }

    @Test public void nextStartShowsTheCachedCatalogUntilThePolicyDropsIt() throws Exception {
        startLoaded();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> shown(a), 30000);
        assertEquals(View.GONE, vis(a, "loginPanel"));
        // Pointing the saved playlist at another host makes enforceRemotePolicy reject it. The
        // checks show it toasts, empties the catalog, shows the login panel and finishes the
        // activity after starting another.
        a.getSharedPreferences("active_playlist", 0).edit().putString("url", "http://other.example/list.m3u").commit();
        a.enforceRemotePolicy();
        assertEquals("Este servicio ya no está disponible. Ingresa una lista autorizada.", ShadowToast.getTextOfLatestToast());
        assertTrue(new CatalogDatabase(a).loadActiveChannels().isEmpty());
        assertEquals(View.VISIBLE, vis(a, "loginPanel"));
        assertTrue(a.isFinishing());
        // The activity that the policy started opens at the login panel.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idleFor(300);
        assertEquals(View.VISIBLE, vis(restarted, "loginPanel"));
        // The wipe can also come first: created but not yet started, the activity holds the
        // cached catalog it read and renders it only after the wipe.
        startLoaded();
        ActivityController<MainActivity> late = Robolectric.buildActivity(MainActivity.class).create();
        // Polls the view model's state until the cached channels are read, while the activity is
        // still only created.
        StateFlow<CatalogUiState> state = ((CatalogViewModel) field(late.get(), "viewModel")).getState();
        idleUntil(() -> !state.getValue().getChannels().isEmpty(), 30000);
        late.get().getSharedPreferences("active_playlist", 0).edit().putString("url", "http://other.example/list.m3u").commit();
        late.get().enforceRemotePolicy();
        // Starting after the wipe still leads to a restarted activity that shows the login panel.
        late.start();
        idleFor(300);
        restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(late.get()).getNextStartedActivity()).setup().get();
        idleFor(300);
        assertEquals(View.VISIBLE, vis(restarted, "loginPanel"));
    }
}
