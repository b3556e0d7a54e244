/*
 * Tests the footer card added to home rows and the resolver that picks which catalog items a
 * section's full view shows. The four channels are three movies in two genres plus one live
 * channel. Two of the movies have 2026 in their titles, so each resolver branch yields a different
 * subset.
 */
package com.ellato.m3uplayer;

import static com.ellato.m3uplayer.CatalogPresentationHelperTest.ch;
import static com.ellato.m3uplayer.data.ContentType.*;
import static org.junit.Assert.*;

import com.ellato.m3uplayer.data.Channel;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FullSectionTest {
    final Channel a = ch("Uno 2026", "Acción", MOVIE), b = ch("Dos", "Acción", MOVIE), c = ch("Tres 2026", "Drama", MOVIE), d = ch("Cuatro", "Noticias", LIVE);
    final List<Channel> catalog = Arrays.asList(a, b, c, d);

    @Test
    public void footerCardOnlyOnPlainRowsAndItOpensItsSection() {
        List<Channel> items = FullSectionFooter.itemsFor(new HomeSection("Footer test", Arrays.asList(a, b)));
        assertEquals(Arrays.asList(a, b), items.subList(0, 2));
        // itemsFor appends one synthetic channel after the row's own items. A grid section
        // (__GRID__ prefix) or CONTINUAR VIENDO comes back as the very same list object, with no
        // footer.
        assertEquals("VER\nCATEGORÍA\nCOMPLETA  ›", items.get(2).getName());
        List<Channel> own = Arrays.asList(a);
        assertSame(own, FullSectionFooter.itemsFor(new HomeSection("__GRID__Resultados", own)));
        assertSame(own, FullSectionFooter.itemsFor(new HomeSection("CONTINUAR VIENDO", own)));

        MainActivity activity = TestSupport.start();
        // handle returns false for an ordinary channel. For a footer channel it returns true even
        // when that section was never registered, and then opens no dialog.
        assertFalse(FullSectionFooter.handle(activity, a));
        assertTrue(FullSectionFooter.handle(activity, new Channel(-1, "", null, "__FULL_SECTION__Never registered", "", MOVIE)));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(FullSectionFooter.handle(activity, items.get(2)));
        // Clicking the real footer opens a dialog holding the section title and its two items, as
        // dialogTexts joins them.
        assertEquals("Footer test|Uno 2026|Dos|", BrowsingJobsTest.dialogTexts());
    }

    @Test
    public void resolverBranches() {
        List<Channel> own = Arrays.asList(b);
        // A null catalog returns the section's own list unchanged, and a null section gives an
        // empty list.
        assertSame(own, FullSectionResolver.resolve(null, new HomeSection("X", own)));
        assertTrue(FullSectionResolver.resolve(catalog, null).isEmpty());
        // A title matching a category case-insensitively gives that category's items. Recomendadas
        // gives all three movies, and Lo nuevo en películas gives only a and c, the movies titled
        // with 2026. A favorites section keeps its own list, and Lo nuevo holding a live item
        // gives the live channel.
        assertEquals(Arrays.asList(a, b), FullSectionResolver.resolve(catalog, new HomeSection("acción", Arrays.asList(c))));
        assertEquals(Arrays.asList(a, b, c), FullSectionResolver.resolve(catalog, new HomeSection("Recomendadas", own)));
        assertEquals(Arrays.asList(a, c), FullSectionResolver.resolve(catalog, new HomeSection("Lo nuevo en películas", own)));
        assertSame(own, FullSectionResolver.resolve(catalog, new HomeSection("Películas favoritas", own)));
        assertEquals(Arrays.asList(d), FullSectionResolver.resolve(catalog, new HomeSection("Lo nuevo", Arrays.asList(d))));
    }
}
