/*
 * Feeds an M3U parser one line at a time and checks which lines yield a channel. A URL yields one
 * only right after an #EXTINF line, and a later #EXTINF replaces a pending one. Names, missing
 * fields and content types follow fixed rules.
 */
package com.ellato.m3uplayer;

import static org.junit.Assert.*;

import com.ellato.m3uplayer.data.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class M3uParserTest {
    @Test public void parsesEntriesByTheListRules() {
        M3uParser p = new M3uParser();
        assertNull(p.accept("http://h/orphan.ts"));
        assertNull(p.accept("#EXTINF:-1 group-title=\"Old\",Replaced"));
        assertNull(p.accept("#EXTINF:-1 tvg-logo=\"http://h/l.png\" group-title=\"VOD Series\", Name, part 2 "));
        // The name is everything after the first comma, trimmed, so the inner comma stays. The URL
        // is trimmed, and this VOD Series group gives SERIES.
        assertEquals(new Channel(0, "Name, part 2", "http://h/l.png", "http://h/1.mp4", "VOD Series", ContentType.SERIES), p.accept(" http://h/1.mp4 "));
        assertNull(p.accept("http://h/again.ts"));
        p.accept("#EXTINF:-1 tvg-logo=\"\",");
        // An empty name becomes Sin nombre, an empty logo becomes null and a missing group becomes
        // Sin categoría. This /movie/ .mkv URL is typed MOVIE.
        assertEquals(new Channel(0, "Sin nombre", null, "https://h/movie/2.mkv", "Sin categoría", ContentType.MOVIE), p.accept("https://h/movie/2.mkv"));
        p.accept("#EXTINF:-1 group-title=\"Noticias\",N");
        // A .ts stream in Noticias is typed LIVE.
        assertEquals(ContentType.LIVE, p.accept("http://h/3.ts").getType());
    }
}
