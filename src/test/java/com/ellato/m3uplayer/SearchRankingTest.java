/*
 * Tests search ordering in two places. SearchResultRanker ranks an in-memory list. A database
 * search is run from MainActivity's search box, and its result dialog is read back as text.
 */
package com.ellato.m3uplayer;

import static org.junit.Assert.*;

import com.ellato.m3uplayer.data.CatalogDatabase;
import com.ellato.m3uplayer.data.Channel;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchRankingTest {
    /**
     * Builds a LIVE channel through CatalogPresentationHelperTest.ch, so both tests make channels
     * the same way.
     */
    static Channel ch(String name, String group) { return CatalogPresentationHelperTest.ch(name, group, com.ellato.m3uplayer.data.ContentType.LIVE); }

    @Test
    public void rankKeepsTiersInSourceOrderAndCapsAt500() {
        ArrayList<Channel> src = new ArrayList<>();
        for (String n : new String[]{"Sports news", "News 24", "Other", "news (HD)", "NEWS", "Breaking News"}) src.add(ch(n, "G"));
        StringBuilder b = new StringBuilder();
        // The query " News " has spaces and mixed case; the expected order shows it is matched
        // trimmed and without regard to case.
        for (Object c : SearchResultRanker.rank(src, " News ")) b.append(((Channel) c).getName()).append('|');
        // Trace: exact "NEWS" comes first, then the prefixes "news (HD)" and "News 24" in source
        // order, then the word hits "Sports news" and "Breaking News", and last the non-match
        // "Other", which is still kept.
        assertEquals("NEWS|news (HD)|News 24|Sports news|Breaking News|Other|", b.toString());
        // Adding 600 names that do not match brings the list to 606, and the ranker returns 500 of
        // them.
        for (int i = 0; i < 600; i++) src.add(ch("x" + i, "G"));
        assertEquals(500, SearchResultRanker.rank(src, "news").size());
    }

    @Test
    public void databaseSearchShowsExactPrefixWordSubstringThenGroupHits() {
        MainActivity a = TestSupport.start();
        CatalogDatabase db = new CatalogDatabase(a);
        // Each name covers one tier: "News" exact, "News 24" prefix, "World News" word,
        // "Sportsnews" substring, "Cine" a group-only hit, and "Otro" no hit at all.
        db.insertBatch("i", Arrays.asList(ch("Sportsnews", "A"), ch("Cine", "News Cine"), ch("World News", "A"), ch("News 24", "A"), ch("News", "A"), ch("Otro", "A")));
        db.activateImport("i");
        // Rows become visible only after activateImport; the helper is closed before MainActivity
        // searches.
        db.close();
        TestSupport.type(a, "searchInput", "news");
        a.performSearchNow(null);
        // Unlike the in-memory ranker, the database search leaves the non-matching "Otro" out.
        assertEquals("Resultados para “news”|News|News 24|World News|Sportsnews|Cine|", BrowsingJobsTest.dialogTexts());
    }
}
