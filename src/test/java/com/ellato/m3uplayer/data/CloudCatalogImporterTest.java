/*
 * Tests CloudCatalogImporter.tryImport and switchMode against the server at TestSupport.SERVER,
 * and against a local HttpServer that fails part of the requests. A successful import fills
 * channels with category ids and replaces the earlier import. A failed one returns null and leaves
 * no rows behind. The parental mode set through ParentalCatalogManager decides which categories
 * switchMode keeps.
 */
package com.ellato.m3uplayer.data;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.DatabaseUtils;
import com.ellato.m3uplayer.ParentalCatalogManager;
import com.ellato.m3uplayer.TestSupport;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudCatalogImporterTest {
    static final String GET = "/get.php?username=demo&password=demo123";
    Context app = RuntimeEnvironment.getApplication();
    CatalogDatabase db = new CatalogDatabase(app);

    /**
     * Turns parental mode off after every test, so a mode left on by one test cannot filter the
     * next one.
     */
    @After public void parentalOff() { ParentalCatalogManager.applyMode(app, false); }

    long rows(String where) { return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "channels", where); }

    /**
     * Casts the result to ImportResult.Success; the tests use this helper only where the import is
     * expected to succeed.
     */
    ImportResult.Success imported(String origin, String id) {
        return (ImportResult.Success) CloudCatalogImporter.tryImport(db, origin + GET, "demo", "demo123", id);
    }

    @Test public void preparedCatalogThenAccountApi() {
        assertEquals(15, imported(TestSupport.SERVER, "a").getChannels().size());
        // All 15 channels of import "a" carry a non-empty category_id.
        assertEquals(15, rows("import_id='a' AND category_id!=''"));
        // The catalog service knows no "127.0.0.1" origin: the account's player_api fills the import.
        List<Channel> own = imported("http://127.0.0.1:8099", "b").getChannels();
        assertEquals(15, own.size());
        assertTrue(own.get(0).getStreamUrl().startsWith("http://127.0.0.1:8099/live/demo/demo123/"));
        assertEquals(15, rows("import_id='b' AND category_id!=''"));
        // After two imports of 15 channels each, only 15 rows remain, so import "b" replaced
        // import "a".
        assertEquals(15, rows(null));
    }

    @Test public void failuresDiscardTheImport() throws Exception {
        // A wrong password gives null.
        assertNull(CloudCatalogImporter.tryImport(db, TestSupport.SERVER + "/get.php?username=demo&password=x", "demo", "x", "a"));
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            String q = x.getRequestURI().getQuery();
            // Live fails at once while the movies are still on their way.
            if (q.contains("get_vod_streams")) try { Thread.sleep(500); } catch (InterruptedException e) { }
            // Requests with an action get a one-stream list; any other request gets the
            // authorization reply.
            byte[] b = (q.contains("action") ? "[{\"stream_id\":1,\"name\":\"A\",\"category_id\":1}]" : "{\"user_info\":{\"auth\":1}}").getBytes();
            // Only get_live_streams answers 500; the movie request succeeds, but only after a 500
            // ms delay.
            x.sendResponseHeaders(q.contains("get_live_streams") ? 500 : 200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        // A cached pool serves requests in parallel, so the delayed movie request does not hold up
        // the failing live one.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        try {
            assertNull(CloudCatalogImporter.tryImport(db, "http://127.0.0.1:" + server.getAddress().getPort() + GET, "demo", "demo123", "c"));
            // The 1.5-second wait lets the delayed movie request finish first; even then no rows
            // remain.
            Thread.sleep(1500);
            assertEquals(0, rows(null));
        } finally {
            server.stop(0);
        }
    }

    @Test public void protectedModeLeavesOutBlockedCategories() {
        // Parental mode is turned on before switchMode, so the catalog is rebuilt in protected
        // mode.
        ParentalCatalogManager.applyMode(app, true);
        assertTrue(CloudCatalogImporter.switchMode(app, TestSupport.SERVER + GET));
        List<Channel> list = db.loadActiveChannels();
        // 13 of the 15 channels remain, and none of them is in a group starting with "Adultos".
        assertEquals(13, list.size());
        for (Channel c : list) assertFalse(c.getGroup().startsWith("Adultos"));
    }
}
