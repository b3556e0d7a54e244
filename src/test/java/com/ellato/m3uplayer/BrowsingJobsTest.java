/*
 * Drives a loaded main screen under Robolectric in a 960 by 540 dp landscape configuration. It
 * covers tab switching, Back handling, d-pad focus, search, category dialogs and favorites,
 * checking header texts, selected tabs, focus, visibility and the texts shown in rows and dialogs.
 * Helpers flush the main looper, lay out views so RecyclerViews create their item views, and
 * flatten visible text trees into strings joined by "|", so each check compares one string. Each
 * test starts from TestSupport.startLoaded and reads views by id name through TestSupport.view.
 */
package com.ellato.m3uplayer;

import static com.ellato.m3uplayer.TestSupport.byText;
import static com.ellato.m3uplayer.TestSupport.view;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ellato.m3uplayer.data.Channel;
import com.ellato.m3uplayer.data.ContentType;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5-8 driven from the loaded demo account as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class BrowsingJobsTest {
    /**
     * Runs the tasks queued on the main looper, so posted clicks and dialog updates take effect
     * before the next assertion.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static String text(Activity a, String id) { return ((TextView) view(a, id)).getText().toString(); }

    /**
     * Measures at exactly 1280 px wide and at most 6000 px tall, then lays out at the measured
     * height. RecyclerViews create view holders only during layout, so row and card depend on this
     * call.
     */
    static <T extends View> T laid(T v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1280, v.getMeasuredHeight());
        return v;
    }

    /** Visible texts under v, joined by "|". */
    static String texts(View v) {
        // A view that is INVISIBLE or GONE contributes nothing, and neither do its children. For a
        // visible layout holding a TextView "A" and a gone TextView "B", the result is "A|".
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Texts of the latest dialog, which must be showing. */
    static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return texts(laid(d.getWindow().getDecorView()));
    }

    /**
     * findViewHolderForAdapterPosition returns null for positions not laid out, so only rows
     * inside the laid-out area can be read.
     */
    static View row(MainActivity a, int i) { return laid((RecyclerView) view(a, "homeSections")).findViewHolderForAdapterPosition(i).itemView; }

    /**
     * Reads the card from the row's own sectionItems list, which the layout done in row has
     * already populated.
     */
    static View card(View row, int i) { return ((RecyclerView) row.findViewById(R.id.sectionItems)).findViewHolderForAdapterPosition(i).itemView; }

    static void assertTab(MainActivity a, String header, String browse, String tab) {
        assertEquals(header, text(a, "headerTitle"));
        // A hidden browse-all button counts as "", so tabs without one pass "".
        assertEquals(browse, view(a, "browseAllButton").getVisibility() == View.VISIBLE ? text(a, "browseAllButton") : "");
        // Every tab is checked, so exactly the named one must be selected and all others must not.
        for (String t : new String[]{"tabHome", "tabLive", "tabMovies", "tabSeries", "tabFavorites"}) assertEquals(t, t.equals(tab), view(a, t).isSelected());
    }

    @Test
    public void tabsBackAndDpadUp() {
        MainActivity a = TestSupport.startLoaded();
        assertTab(a, "Inicio", "", "tabHome");
        view(a, "tabMovies").performClick();
        assertTab(a, "Películas", "Ver todas las películas  ›", "tabMovies");
        // The movies page begins with its newest-movies row, whose first card is the demo's 2026
        // movie.
        assertTrue(texts(row(a, 0)).startsWith("Lo nuevo en películas|Operación Tormenta (2026)|"));
        view(a, "tabSeries").performClick();
        assertTab(a, "Series", "Ver todas las series  ›", "tabSeries");
        view(a, "tabLive").performClick();
        assertTab(a, "TV", "Ver todos los canales  ›", "tabLive");
        assertEquals(View.GONE, view(a, "homeCategoryShortcuts").getVisibility());
        // The live page must show no movie title in any row.
        assertFalse(texts(laid((RecyclerView) view(a, "homeSections"))).contains("Operación"));
        // Back on a type page reloads that page and focuses its tab (MainNavigation.handleBack).
        a.onBackPressed();
        assertTab(a, "TV", "Ver todos los canales  ›", "tabLive");
        assertTrue(view(a, "tabLive").isFocused());
        view(a, "tabFavorites").performClick();
        assertTab(a, "Favoritos", "", "tabFavorites");
        assertEquals("Todavía no has agregado favoritos.", text(a, "emptyText"));
        a.onBackPressed();
        assertTab(a, "Inicio", "", "tabHome");
        assertTrue(view(a, "tabHome").isFocused());
        assertEquals(View.VISIBLE, view(a, "homeCategoryShortcuts").getVisibility());
        // D-pad up from the top of the content goes to the tabs.
        View hero = view(a, "heroButton");
        assertTrue(hero.requestFocus());
        shadowOf(a).setCurrentFocus(hero); // Robolectric's getCurrentFocus reads only this
        view(a, "contentScroll").scrollTo(0, 0);
        // With the scroll at the top, d-pad up is consumed and moves focus to the current tab.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        assertTrue(view(a, "tabHome").isFocused());
        // The demo has every type; a catalog without movies and series hides their tabs.
        for (String t : new String[]{"tabLive", "tabMovies", "tabSeries"}) assertEquals(View.VISIBLE, view(a, t).getVisibility());
        ContentAwareNavigation.apply(a, Arrays.asList(new Channel(1, "Uno", null, "u", "G", ContentType.LIVE)));
        assertEquals(View.VISIBLE, view(a, "tabLive").getVisibility());
        assertEquals(View.GONE, view(a, "tabMovies").getVisibility());
        assertEquals(View.GONE, view(a, "tabSeries").getVisibility());
        // Back on Home is left to the activity, which closes.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchShowsRankedResultsAndCancelGoesHome() {
        MainActivity a = TestSupport.startLoaded();
        view(a, "tabLive").performClick();
        TestSupport.type(a, "searchInput", "la");
        ((TextView) view(a, "searchInput")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // Right after the search action, the loading panel replaces the content scroll; results
        // appear only after the main looper clock moves 150 ms.
        assertEquals(View.VISIBLE, view(a, "searchLoadingPanel").getVisibility());
        assertEquals(View.GONE, view(a, "contentScroll").getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // prefix, whole word, then rows that matched only on their group.
        assertEquals("Resultados para “la”|La Casa del Puerto|Latino Uno HD|Novelas Latinas|Cartas al Mar|El Último Invierno|Operación Tormenta (2026)|Persecución Final|", dialogTexts());
        // Cancelling the results dialog clears the query and returns to Home, not to the live tab
        // the search was made from.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTab(a, "Inicio", "", "tabHome");
        assertEquals("", text(a, "searchInput"));
        assertEquals(View.VISIBLE, view(a, "contentScroll").getVisibility());
        // Home's first row is the 2026 movies row, unlike the movies page, which starts with its
        // newest row.
        assertTrue(texts(row(a, 0)).startsWith("Películas nuevas de 2026|"));
    }

    @Test
    public void categoriesShortcutsAndFullSection() {
        MainActivity a = TestSupport.startLoaded();
        view(a, "categoriesButton").performClick();
        // The categories dialog lists the headings TV, Películas and Series, each followed by its
        // groups.
        assertEquals("Categorías|TV|Adultos|Deportes|Noticias|Telemundo Latino|Películas|Adultos VOD|Películas Acción|Películas Drama|Series|Series Comedia|Series Drama|", dialogTexts());
        Dialog categories = ShadowDialog.getLatestDialog();
        byText(categories.getWindow().getDecorView(), "Series Comedia").performClick();
        assertFalse(categories.isShowing());
        // Picking a category closes the categories dialog and opens one listing that group's
        // items.
        assertEquals("Series Comedia|Vecinos al Límite|", dialogTexts());
        PlaybackJobsTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Vecinos al Límite");
        assertEquals(SeriesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        view(a, "shortcutMovies").performClick();
        idle();
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertTrue(dialogTexts().startsWith("Categorías de películas|Adultos VOD|Películas Acción|Películas Drama|"));
        // Positions count from 0 among the three movie groups, so 2 picks Películas Drama.
        list.performItemClick(null, 2, 2);
        idle();
        assertEquals("Películas Drama|Cartas al Mar|El Último Invierno|", dialogTexts());

        // "Películas nuevas de 2026" holds one action movie: its full section is the whole category.
        View first = row(a, 0);
        first.findViewById(R.id.fullSectionButton).performClick();
        assertEquals("Películas Acción|Operación Tormenta (2026)|Persecución Final|", dialogTexts());
        ShadowDialog.getLatestDialog().dismiss();
        // The row holds one movie card, so position 1 is the footer that opens the whole category.
        View footer = card(first, 1);
        assertEquals("VER\nCATEGORÍA\nCOMPLETA  ›|", texts(footer));
        footer.performClick();
        assertEquals("Películas Acción|Operación Tormenta (2026)|Persecución Final|", dialogTexts());
    }

    @Test
    public void favoritesByLongPressAndMenuKey() {
        MainActivity a = TestSupport.startLoaded();
        // Long-pressing the first Home card, the 2026 action movie, opens a menu whose first entry
        // adds it to favorites.
        assertTrue(card(row(a, 0), 0).performLongClick());
        idle();
        assertTrue(dialogTexts().contains("Favoritos|Agregar a favoritos|"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("Agregado a Favoritos", ShadowToast.getTextOfLatestToast());
        // The first card of the second Home row is the live channel; pressing the menu key while
        // it has focus adds it, as the favorites page then shows.
        View live = card(row(a, 1), 0);
        assertTrue(live.requestFocus());
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        view(a, "tabFavorites").performClick();
        assertTrue(texts(row(a, 0)).startsWith("Canales favoritos|Latino Uno HD|"));
        assertTrue(texts(row(a, 1)).startsWith("Películas favoritas|Operación Tormenta (2026)|"));
        // The menu key on a favorite removes it.
        assertTrue(card(row(a, 0), 0).requestFocus());
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals("Quitado de Favoritos", ShadowToast.getTextOfLatestToast());
        // Reopening the favorites tab rebuilds its rows, so the emptied channel row disappears and
        // one section remains.
        view(a, "tabFavorites").performClick();
        assertTrue(texts(row(a, 0)).startsWith("Películas favoritas|"));
        assertEquals(1, ((RecyclerView) view(a, "homeSections")).getAdapter().getItemCount());
    }
}
