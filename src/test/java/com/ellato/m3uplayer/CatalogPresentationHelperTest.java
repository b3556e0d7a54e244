/*
 * Checks how CatalogPresentationHelper turns a channel list into titled home sections and a
 * featured item. The cases cover one row per channel, adult groups left out, a cap on group rows,
 * searches as one ranked grid, and new items preferred as featured. rows flattens the sections
 * into one comparable string.
 */
package com.ellato.m3uplayer;

import static com.ellato.m3uplayer.CatalogPresentationHelper.*;
import static com.ellato.m3uplayer.data.ContentType.*;
import static org.junit.Assert.*;

import com.ellato.m3uplayer.data.Channel;
import com.ellato.m3uplayer.data.ContentType;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogPresentationHelperTest {
    /**
     * Every test channel has id 0 and a url built from its name.
     */
    static Channel ch(String name, String group, ContentType t) { return new Channel(0, name, null, "u/" + name, group, t); }

    static String rows(List<HomeSection> sections) {
        StringBuilder b = new StringBuilder();
        for (HomeSection s : sections) {
            // Sections over three items print their count, smaller ones their names: a ten-item G3
            // row prints "G310|", a thirty-item row "Más vistos30|".
            b.append(s.getTitle()).append(s.getItems().size() > 3 ? "" + s.getItems().size() : "");
            for (Channel c : s.getItems()) if (s.getItems().size() <= 3) b.append(' ').append(c.getName());
            b.append('|');
        }
        return b.toString();
    }

    @Test
    public void homeRowsClaimEachChannelOnceAndLeaveAdultsOut() {
        List<Channel> src = Arrays.asList(ch("Estreno Uno", "Cine", MOVIE), ch("Viejo", "Cine", MOVIE), ch("Privado", "Adultos VOD", MOVIE),
                ch("Caracol", "Colombia", LIVE), ch("Noticias", "Info", LIVE), ch("Hot", "XXX", LIVE), ch("Serie A", "Drama", SERIES));
        // Privado in Adultos VOD and Hot in XXX appear in no row, and each other channel appears
        // in exactly one.
        assertEquals("Películas nuevas de 2026 Estreno Uno|Telemundo y TV latina Caracol|Películas recomendadas Viejo|Series para maratonear Serie A|Canales populares Noticias|",
                rows(buildSections(src, "")));
    }

    @Test
    public void typePageRowsAndAtMostSixGroups() {
        List<Channel> src = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            src.add(ch("C" + i, "G" + i / 10, LIVE));
            if (i == 45) src.add(ch("X", "Adultos", LIVE));
        }
        src.add(ch("Nuevo 24h", "G9", LIVE));
        // Groups G0-G2 are taken by "Más vistos" and G7-G9 by "Recomendados"; G6 is the seventh group.
        assertEquals("Lo nuevo en canales Nuevo 24h|Más vistos30|Recomendados para ti30|G310|G410|G510|", rows(buildSections(src, "")));
        Set<Channel> seen = new HashSet<>();
        // seen.add returns false on a repeat, so the assertion fails if any channel shows up in
        // two sections.
        for (HomeSection s : buildSections(src, "")) for (Channel c : s.getItems()) assertTrue(seen.add(c));
    }

    @Test
    public void searchGivesOneRankedGrid() {
        List<Channel> src = Arrays.asList(ch("Canal Uno", "A", LIVE), ch("Otro", "Uno TV", MOVIE), ch("Nada", "B", LIVE), ch("Uno", "C", SERIES));
        // The query is trimmed and matched regardless of case. The exact name Uno comes first,
        // then Canal Uno, then Otro, which matched only through its group; Nada matches nothing
        // and is dropped.
        assertEquals("__GRID__Resultados para \"UNO\" Uno Canal Uno Otro|", rows(buildSections(src, " UNO ")));
        assertTrue(buildSections(src, "zzz").isEmpty());
    }

    @Test
    public void featuredPrefersNewItems() {
        Channel fresh = ch("Estreno", "Cine", MOVIE);
        List<Channel> src = Arrays.asList(ch("A", "G", MOVIE), fresh, ch("B", "G", MOVIE));
        assertSame(fresh, pickFeatured(src, "Inicio"));
        assertSame(fresh, pickFeatured(src, "Películas"));
        // Without a new item, any channel from the list may be chosen, and an empty list gives
        // null.
        assertTrue(src.contains(pickFeatured(Arrays.asList(src.get(0), src.get(2)), "TV")));
        assertNull(pickFeatured(Collections.emptyList(), "TV"));
    }
}
