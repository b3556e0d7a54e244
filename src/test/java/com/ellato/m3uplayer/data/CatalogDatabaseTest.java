/*
 * Tests the import model of CatalogDatabase. Rows are inserted under an import id and stay hidden
 * until that import is activated. A discarded import loses its rows, and loadActiveChannels
 * returns a sorted view of the active import with an upper limit on its size.
 */
package com.ellato.m3uplayer.data;

import static com.ellato.m3uplayer.data.ContentType.*;
import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CatalogDatabaseTest {
    CatalogDatabase db = new CatalogDatabase(RuntimeEnvironment.getApplication());

    static Channel ch(String name, String group, ContentType type) {
        return new Channel(0, name, null, "http://h/" + name, group, type);
    }

    long rows() { return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "channels"); }

    @Test public void loadsOnlyTheActiveImportInTypeGroupNameOrder() {
        db.insertBatch("a", List.of(ch("s", "a", SERIES), ch("m", "x", MOVIE), ch("a0", "H", LIVE), ch("B", "g", LIVE), ch("a", "g", LIVE)));
        // Inserted rows stay invisible until their import is activated.
        assertTrue(db.loadActiveChannels().isEmpty());
        db.activateImport("a");
        db.insertBatch("b", List.of(ch("x", "g", LIVE)));
        // Trace: LIVE comes before MOVIE before SERIES; group "g" comes before "H" and "a" before
        // "B", so groups and names sort without regard to case.
        assertEquals(List.of("a", "B", "a0", "m", "s"), db.loadActiveChannels().stream().map(Channel::getName).collect(Collectors.toList()));
        db.discardImport("b");
        // Discarding "b" removes only its one row and leaves the 5 active rows.
        assertEquals(5, rows());
        List<Channel> many = new ArrayList<>();
        for (int i = 0; i < 1601; i++) many.add(ch("n" + i, "g", LIVE));
        db.insertBatch("c", many);
        db.activateImport("c");
        // After "c" is activated the table holds exactly its 1601 rows, so the rows of "a" were
        // removed.
        assertEquals(1601, rows());
        // Loading returns 1600 of the 1601 active rows.
        assertEquals(1600, db.loadActiveChannels().size());
    }
}
