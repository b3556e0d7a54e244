/*
 * Tests the import rules of PlaylistRepository through CatalogViewModel state. The serve helper
 * sets up a one-connection socket server that can send a body shorter than its declared length and
 * can hold the connection open. A cut download, a failed load, a cancel and parental filtering are
 * each checked against the state and against the rows in CatalogDatabase. The earlier helper seeds
 * an active catalog before the model is built, so the tests can show that the catalog survives.
 */
package com.ellato.m3uplayer.data;

import static com.ellato.m3uplayer.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.database.DatabaseUtils;
import com.ellato.m3uplayer.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The import rules of PlaylistRepository, driven through CatalogViewModel as MainActivity drives it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRepositoryTest {
    Context app = RuntimeEnvironment.getApplication();
    CatalogDatabase db = new CatalogDatabase(app);
    /**
     * Built per test by model, after any seeding, so the model starts from the catalog already
     * stored.
     */
    CatalogViewModel vm;

    @After public void parentalOff() { ParentalCatalogManager.applyMode(app, false); }

    /**
     * The short idle lets the model's first load from the database finish before a test reads its
     * state.
     */
    void model() { vm = new CatalogViewModel(new PlaylistRepository(db)); idleFor(100); }
    CatalogUiState state() { return vm.getState().getValue(); }
    long rows() { return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "channels"); }

    /**
     * Waits up to 30 seconds for the loading flag to clear and returns the state at that point,
     * whether it holds channels, an error or a warning.
     */
    CatalogUiState load(String url) {
        vm.importPlaylist(url);
        idleUntil(() -> !state().getLoading(), 30000);
        return state();
    }

    /**
     * Activates a one-channel import named "old" before building the model, and returns that
     * catalog for later comparison.
     */
    List<Channel> earlier() {
        db.insertBatch("old", List.of(new Channel(0, "Old", null, "http://o/1.ts", "G", ContentType.LIVE)));
        db.activateImport("old");
        model();
        return db.loadActiveChannels();
    }

    public static String m3u(int n) {
        StringBuilder b = new StringBuilder("#EXTM3U\n");
        for (int i = 0; i < n; i++) b.append("#EXTINF:-1 group-title=\"G\",C").append(i).append("\nhttp://h/").append(i).append(".ts\n");
        return b.toString();
    }

    /** One-shot server: sends body (declaring more bytes when cut), waits for hold, then drops the connection. */
    public static String serve(String body, boolean cut, CountDownLatch hold) throws IOException {
        // A backlog of 1 on the loopback address and port 0; the server thread accepts exactly one
        // connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (ServerSocket s = server; Socket c = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                // Reads request lines until the blank line that ends the headers, then replies
                // without parsing the request.
                while (!in.readLine().isEmpty()) { }
                byte[] b = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = c.getOutputStream();
                // When cut is set, 9999 bytes more than the body are declared, so the client sees
                // the stream end early.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + (b.length + (cut ? 9999 : 0)) + "\r\n\r\n").getBytes());
                out.write(b);
                out.flush();
                // A latch keeps the connection open until the test counts it down;
                // try-with-resources then closes both sockets.
                if (hold != null) hold.await();
            } catch (Exception ignored) { }
        });
        // As a daemon thread it cannot keep the JVM alive if the latch is never counted down.
        t.setDaemon(true);
        t.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/list.m3u";
    }

    @Test public void brokenDownloadKeepsWhatArrived() throws Exception {
        model();
        CatalogUiState s = load(serve(m3u(3), true, null));
        // All 3 entries arrive before the cut; the warning reports how many valid items were kept.
        assertEquals(3, s.getChannels().size());
        assertEquals("El servidor interrumpió la descarga. Se conservaron 3 elementos válidos.", s.getWarning());
    }

    @Test public void failedLoadsKeepTheActiveCatalog() throws Exception {
        List<Channel> before = earlier();
        // A wrong password makes the server answer 401, and the error reports that code.
        assertEquals("El servidor respondió con el código HTTP 401.", load(SERVER + "/get.php?username=demo&password=x").getError());
        // The body has one EXTINF line but no URL line after it, so no channel is valid.
        CatalogUiState s = load(serve("#EXTM3U\n#EXTINF:-1,x\n", false, null));
        assertEquals("La lista no contiene canales válidos.", s.getError());
        assertEquals(before, s.getChannels());
        // After both failures, the state and the stored catalog still hold the seeded channel.
        assertEquals(before, db.loadActiveChannels());
    }

    @Test public void cancelDiscardsTheUnfinishedImport() throws Exception {
        List<Channel> before = earlier();
        CountDownLatch hold = new CountDownLatch(1);
        // The 600-entry body is cut, and the latch keeps the connection open, so the download
        // stays unfinished.
        vm.importPlaylist(serve(m3u(600), true, hold));
        // More than the one seeded row shows the import is already writing rows.
        idleUntil(() -> rows() > 1, 30000);
        vm.cancelImport();
        hold.countDown();
        // Back to exactly one row means the unfinished rows were discarded and the seeded catalog
        // kept.
        idleUntil(() -> rows() == 1, 30000);
        assertEquals("Carga cancelada. El catálogo anterior se conserva.", state().getWarning());
        assertEquals(before, state().getChannels());
        assertEquals(before, db.loadActiveChannels());
    }

    @Test public void parentalModeLeavesBlockedGroupsOut() {
        // The blocked categories are stored with one name in lower case and with a leading space;
        // the result still holds no channel from any group starting with "Adultos".
        app.getSharedPreferences("remote_server_policy", 0).edit().putStringSet("parental_categories", Set.of("Adultos", " adultos vod")).commit();
        ParentalCatalogManager.applyMode(app, true);
        model();
        List<Channel> list = load(SERVER + "/list.m3u").getChannels();
        // 20 channels remain from the list served at TestSupport.SERVER.
        assertEquals(20, list.size());
        for (Channel c : list) assertFalse(c.getGroup().startsWith("Adultos"));
    }
}
