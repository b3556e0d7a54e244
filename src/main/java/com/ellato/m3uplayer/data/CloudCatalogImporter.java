/*
 * Fetches a user's catalog over HTTP, streams it into the channels table under one import id, then
 * activates that import and returns the list loaded back from the database. A prepared catalog
 * service is tried first, with one job per content type on a three-thread pool. If that fails, the
 * same import id is filled directly from the account's API through parallel category and stream
 * requests. Jobs parse JSON incrementally and write rows in batches through insertFast, which
 * locks on the CatalogDatabase so the three writers never overlap. A failure discards the partial
 * import and returns null.
 */
package com.ellato.m3uplayer.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.JsonReader;
import android.util.Log;

import com.ellato.m3uplayer.ParentalCatalogManager;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class CloudCatalogImporter {

    private static final String TAG = "CatalogImport";

    private static final String API_BASE = "https://api.catalog-service.example";
    private static final String BRAND_SLUG = "sample-brand";
    /**
     * Rows each job buffers before one transaction writes them. Larger batches mean fewer
     * transactions but more memory held per job.
     */
    private static final int BATCH_SIZE = 4000;
    /**
     * Cap on the shared preview that all three jobs of one attempt fill together.
     */
    private static final int PREVIEW_LIMIT = 4800;


    /**
     * Pairs a parsed channel with the raw category id from the feed, which Channel does not carry
     * but the category_id column stores.
     */
    private static final class PendingChannel {
        final Channel channel;
        final String categoryId;

        PendingChannel(Channel channel, String categoryId) {
            this.channel = channel;
            this.categoryId = categoryId;
        }
    }


    private CloudCatalogImporter() {
    }

    /**
     * Returns null in these cases: db is null, either credential is blank (whitespace counts as
     * blank), the stream URL cannot be parsed, authentication is rejected, or neither catalog
     * source yields rows. A blank importId is replaced by a random UUID. The prepared attempt uses
     * that id, and after it discards its rows on failure, the direct fallback reuses the same id.
     */
    public static ImportResult tryImport(CatalogDatabase db, String streamUrl,
                                         String username, String password,
                                         String importId) {
        long startedAt = System.currentTimeMillis();
        if (db == null || empty(username) || empty(password)) {
            return null;
        }

        String apiOrigin;
        try {
            apiOrigin = rootOf(streamUrl);
            if (!authenticate(apiOrigin, username, password)) {
                return null;
            }
            // The schema change runs only after authentication succeeds and before any job writes
            // to category_id.
            ensureSchema(db);
        } catch (Throwable throwable) {
            return null;
        }

        String preparedImportId = importId;
        if (empty(preparedImportId)) {
            preparedImportId = UUID.randomUUID().toString();
        }

        ImportResult prepared = tryPrepared(
            db, preparedImportId, apiOrigin, username, password, startedAt, false);
        if (prepared != null) {
            return prepared;
        }

        // Fall back to loading the catalog directly from the account.
        List<Channel> preview = Collections.synchronizedList(new ArrayList<>());
        Set<String> previewKeys = Collections.synchronizedSet(new HashSet<>());
        // One thread per content type, so the three downloads run at the same time.
        ExecutorService executor = Executors.newFixedThreadPool(3);
        try {
            List<Future<Integer>> futures = new ArrayList<>();
            futures.add(executor.submit(job(
                db, preparedImportId, apiOrigin, username, password,
                "get_live_categories", "get_live_streams",
                ContentType.LIVE, "stream_id", "stream_icon",
                preview, previewKeys)));
            futures.add(executor.submit(job(
                db, preparedImportId, apiOrigin, username, password,
                "get_vod_categories", "get_vod_streams",
                ContentType.MOVIE, "stream_id", "stream_icon",
                preview, previewKeys)));
            futures.add(executor.submit(job(
                db, preparedImportId, apiOrigin, username, password,
                "get_series_categories", "get_series",
                ContentType.SERIES, "series_id", "cover",
                preview, previewKeys)));

            int totalRows = 0;
            for (Future<Integer> future : futures) {
                // get blocks in submission order. It rethrows any job's failure wrapped in an
                // ExecutionException, which sends control to the catch and discards the whole
                // import.
                totalRows += future.get();
            }
            // Rows already inserted are discarded when nothing usable came back. The preview only
            // serves here to require at least one accepted item, because the returned list is read
            // back from the database.
            if (totalRows <= 0 || preview.isEmpty()) {
                db.discardImport(preparedImportId);
                return null;
            }

            // Activation comes before the index and the load, because BalancedCatalogLoader reads
            // only the import recorded as active.
            db.activateImport(preparedImportId);
            createCategoryIndex(db);
            Log.i(TAG, "Imported " + totalRows + " exact-account items in "
                + (System.currentTimeMillis() - startedAt) + " ms");
            return new ImportResult.Success(
                BalancedCatalogLoader.load(db.getReadableDatabase()), false, 0);
        } catch (Throwable throwable) {
            Log.e(TAG, "Exact-account import failed after "
                + (System.currentTimeMillis() - startedAt) + " ms", throwable);
            // Jobs still streaming are stopped before the discard; insertFast then writes no more
            // under this id, which the caller reuses.
            executor.shutdownNow();
            try {
                // Locks on db like insertFast, so the discard cannot run in the middle of a batch
                // transaction.
                synchronized (db) { db.discardImport(preparedImportId); }
            } catch (Throwable ignored) {
            }
            return null;
        } finally {
            // Releases the pool; a failure has already stopped the jobs still running.
            executor.shutdownNow();
        }
    }


    /**
     * Reads username and password from the stream URL's query string, re-authenticates, and
     * rebuilds the catalog from the prepared service only. It uses protected mode when parental
     * controls are enabled. Returns true only when a new import was activated. It closes the
     * CatalogDatabase it opened and never uses the direct fallback.
     */
    public static boolean switchMode(Context context, String streamUrl) {
        if (context == null || empty(streamUrl)) {
            return false;
        }
        CatalogDatabase db = null;
        try {
            Uri uri = Uri.parse(streamUrl);
            String username = uri.getQueryParameter("username");
            String password = uri.getQueryParameter("password");
            if (empty(username) || empty(password)) {
                return false;
            }
            String apiOrigin = rootOf(streamUrl);
            if (!authenticate(apiOrigin, username, password)) {
                return false;
            }
            db = new CatalogDatabase(context.getApplicationContext());
            ensureSchema(db);
            // A fresh id each time, so the previously active import stays in place until
            // activateImport switches over.
            String newImportId = UUID.randomUUID().toString();
            ImportResult result = tryPrepared(db, newImportId, apiOrigin,
                username, password, System.currentTimeMillis(),
                ParentalCatalogManager.isEnabled());
            return result != null;
        } catch (Throwable throwable) {
            Log.e(TAG, "Catalog mode switch failed", throwable);
            return false;
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }


    /**
     * Follows the same flow as the fallback in tryImport, but each job reads one pre-built section
     * from the catalog service instead of querying the account. A job failure, a non-200 response
     * or an empty result discards the rows under importId and returns null, which tryImport takes
     * as the signal to fall back.
     */
    private static ImportResult tryPrepared(CatalogDatabase db, String importId,
                                            String origin, String username,
                                            String password, long startedAt,
                                            boolean protectedMode) {
        List<Channel> preview = Collections.synchronizedList(new ArrayList<>());
        Set<String> previewKeys = Collections.synchronizedSet(new HashSet<>());
        ExecutorService executor = Executors.newFixedThreadPool(3);
        try {
            List<Future<Integer>> futures = new ArrayList<>();
            futures.add(executor.submit(cloudJob(
                db, importId, origin, username, password, "tv", ContentType.LIVE,
                preview, previewKeys, protectedMode)));
            futures.add(executor.submit(cloudJob(
                db, importId, origin, username, password, "movies", ContentType.MOVIE,
                preview, previewKeys, protectedMode)));
            futures.add(executor.submit(cloudJob(
                db, importId, origin, username, password, "series", ContentType.SERIES,
                preview, previewKeys, protectedMode)));
            int totalRows = 0;
            for (Future<Integer> future : futures) {
                totalRows += future.get();
            }
            if (totalRows <= 0 || preview.isEmpty()) {
                db.discardImport(importId);
                return null;
            }
            db.activateImport(importId);
            createCategoryIndex(db);
            Log.i(TAG, "Imported " + totalRows + " prepared DNS metadata items ("
                + (protectedMode ? "protected" : "complete") + ") in "
                + (System.currentTimeMillis() - startedAt) + " ms");
            return new ImportResult.Success(
                BalancedCatalogLoader.load(db.getReadableDatabase()), false, 0);
        } catch (Throwable throwable) {
            Log.i(TAG, "Prepared DNS catalog unavailable; using active account directly");
            executor.shutdownNow();
            try {
                synchronized (db) { db.discardImport(importId); }
            } catch (Throwable ignored) {
            }
            return null;
        } finally {
            executor.shutdownNow();
        }
    }

    private static Callable<Integer> cloudJob(final CatalogDatabase db,
                                              final String importId,
                                              final String origin,
                                              final String username,
                                              final String password,
                                              final String section,
                                              final ContentType type,
                                              final List<Channel> preview,
                                              final Set<String> previewKeys,
                                              final boolean protectedMode) {
        return new Callable<Integer>() {
            @Override public Integer call() throws Exception {
                String encodedOrigin = URLEncoder.encode(origin, "UTF-8");
                String endpoint = API_BASE + "/api/catalog/" + BRAND_SLUG + "/" + section
                    + "?origin=" + encodedOrigin
                    + (protectedMode ? "&catalogMode=protected" : "");
                return readPrepared(db, importId, endpoint, origin, username,
                    password, type, preview, previewKeys);
            }
        };
    }

    /**
     * Expects one JSON object whose categories array maps id to name and whose items array holds
     * the entries. Other top-level keys are skipped. Category names reach only the items parsed
     * after the categories array, so items that come first fall back to their own category text or
     * the default group. Returns the count of accepted items, including those left out of the
     * preview.
     */
    private static int readPrepared(CatalogDatabase db, String importId,
                                    String endpoint, String origin,
                                    String username, String password,
                                    ContentType type, List<Channel> preview,
                                    Set<String> previewKeys) throws Exception {
        HttpURLConnection connection = open(endpoint);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Thrown rather than returning 0, so the whole prepared attempt fails and
                // tryImport falls back to the account.
                throw new IllegalStateException("catalog");
            }
            JsonReader reader = new JsonReader(new InputStreamReader(
                new BufferedInputStream(connection.getInputStream()), "UTF-8"));
            int handled = 0;
            Map<String, String> categories = new HashMap<>();
            List<PendingChannel> pending = new ArrayList<>(BATCH_SIZE);
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if ("categories".equals(name)) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            reader.beginObject();
                            String id = "";
                            String title = "";
                            while (reader.hasNext()) {
                                String field = reader.nextName();
                                if ("id".equals(field)) id = nextString(reader);
                                else if ("name".equals(field)) title = nextString(reader);
                                else reader.skipValue();
                            }
                            reader.endObject();
                            // Entries missing either an id or a name are dropped.
                            if (!empty(id) && !empty(title)) categories.put(id, title);
                        }
                        reader.endArray();
                    } else if ("items".equals(name)) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            reader.beginObject();
                            String itemName = "";
                            String group = "";
                            String categoryId = "";
                            String streamId = "";
                            String extension = "";
                            String logoUrl = null;
                            while (reader.hasNext()) {
                                String field = reader.nextName();
                                if ("id".equals(field)) streamId = nextString(reader);
                                else if ("name".equals(field)) itemName = nextString(reader);
                                else if ("image".equals(field)) logoUrl = nextString(reader);
                                else if ("categoryId".equals(field)) categoryId = nextString(reader);
                                else if ("category".equals(field)) group = nextString(reader);
                                else if ("extension".equals(field)) extension = nextString(reader);
                                else reader.skipValue();
                            }
                            reader.endObject();
                            // Items without an id or a name are skipped and not counted in
                            // handled.
                            if (empty(streamId) || empty(itemName)) {
                                continue;
                            }
                            // A group is resolved in this order: the item's own category text,
                            // then the name from the categories map, then a fixed default label.
                            if (empty(group)) group = categories.get(categoryId);
                            if (empty(group)) group = "Sin categoría";
                            // insertFast binds no id column, so the id given here is not stored.
                            Channel channel = new Channel(0L, itemName,
                                empty(logoUrl) ? null : logoUrl,
                                streamUrl(origin, username, password, streamId,
                                    extension, type),
                                group, type);
                            pending.add(new PendingChannel(channel, categoryId));
                            handled++;
                            // NUL separators keep the parts apart, so group "A B" with name "C"
                            // and group "A" with name "B C" produce different keys.
                            String key = type.name() + "\0" + group + "\0" + itemName;
                            if (preview.size() < PREVIEW_LIMIT && previewKeys.add(key)) {
                                preview.add(channel);
                            }
                            // Flushes exactly at BATCH_SIZE and starts a new list. For example,
                            // 9000 items become writes of 4000 and 4000, plus a final 1000 after
                            // the object ends.
                            if (pending.size() == BATCH_SIZE) {
                                insertFast(db, importId, pending);
                                pending = new ArrayList<>(BATCH_SIZE);
                            }
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                if (!pending.isEmpty()) {
                    insertFast(db, importId, pending);
                }
                return handled;
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Builds one direct-account job. Category names are fetched first and are optional, so their
     * failure only costs group names. A failing stream request propagates and fails the whole
     * import.
     */
    private static Callable<Integer> job(final CatalogDatabase db,
                          final String importId,
                          final String origin,
                          final String username,
                          final String password,
                          final String categoryAction,
                          final String streamAction,
                                             final ContentType type,
                          final String idField,
                          final String iconField,
                          final List<Channel> preview,
                          final Set<String> previewKeys) {
        return new Callable<Integer>() {
            @Override public Integer call() throws Exception {
                Map<String, String> categories;
                try {
                    categories = readCategories(api(origin, username,
                        password, categoryAction));
                } catch (Throwable categoryFailure) {
                    categories = Collections.emptyMap();
                    Log.w(TAG, "Category names unavailable for " + type
                        + "; continuing with the active account catalog");
                }
                return readStreams(db, importId, api(origin, username, password,
                    streamAction), origin, username, password, type, idField,
                    iconField, categories, preview, previewKeys);
            }
        };
    }

    /**
     * Calls the API with no action and reads user_info. An auth of "1", or a status of Active in
     * any case, marks the account valid. A later auth field that is not "1" overwrites an earlier
     * result: status Active then auth 0 gives false, while auth 0 then status Active gives true. A
     * non-200 response returns false, and network or JSON errors propagate to the caller.
     */
    private static boolean authenticate(String origin, String username,
                                        String password) throws Exception {
        HttpURLConnection connection = open(api(origin, username, password, null));
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            JsonReader reader = new JsonReader(new InputStreamReader(
                new BufferedInputStream(connection.getInputStream()), "UTF-8"));
            boolean authenticated = false;
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    if (!"user_info".equals(reader.nextName())) {
                        reader.skipValue();
                        continue;
                    }
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String field = reader.nextName();
                        if ("auth".equals(field)) {
                            authenticated = "1".equals(nextString(reader));
                        } else if ("status".equals(field)) {
                            String status = nextString(reader);
                            authenticated = authenticated || "Active".equalsIgnoreCase(status);
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }
                reader.endObject();
                return authenticated;
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Parses a top-level array of category_id and category_name objects into an id-to-name map.
     * When an id repeats, the last name wins.
     */
    private static Map<String, String> readCategories(String endpoint) throws Exception {
        HttpURLConnection connection = open(endpoint);
        // Lowers the 90-second read timeout from open to 25 seconds for this optional request. It
        // must be set before getResponseCode sends the request.
        connection.setReadTimeout(25000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("categories");
            }
            JsonReader reader = new JsonReader(new InputStreamReader(
                new BufferedInputStream(connection.getInputStream()), "UTF-8"));
            Map<String, String> output = new HashMap<>();
            try {
                reader.beginArray();
                while (reader.hasNext()) {
                    reader.beginObject();
                    String id = "";
                    String name = "";
                    while (reader.hasNext()) {
                        String field = reader.nextName();
                        if ("category_id".equals(field)) id = nextString(reader);
                        else if ("category_name".equals(field)) name = nextString(reader);
                        else reader.skipValue();
                    }
                    reader.endObject();
                    if (!empty(id) && !empty(name)) output.put(id, name);
                }
                reader.endArray();
                return output;
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Streams and batches like readPrepared, but over a top-level array using the account API's
     * field names. idField and iconField change with the type, for example series_id and cover for
     * series.
     */
    private static int readStreams(CatalogDatabase db, String importId,
                                   String endpoint, String origin,
                                   String username, String password,
                                   ContentType type, String idField,
                                   String iconField,
                                   Map<String, String> categories,
                                   List<Channel> preview,
                                   Set<String> previewKeys) throws Exception {
        HttpURLConnection connection = open(endpoint);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("streams");
            }
            JsonReader reader = new JsonReader(new InputStreamReader(
                new BufferedInputStream(connection.getInputStream()), "UTF-8"));
            int handled = 0;
            List<PendingChannel> pending = new ArrayList<>(BATCH_SIZE);
            try {
                reader.beginArray();
                while (reader.hasNext()) {
                    reader.beginObject();
                    String itemName = "";
                    String group = "";
                    String streamId = "";
                    String extension = "";
                    String categoryId = "";
                    String logoUrl = null;
                    while (reader.hasNext()) {
                        String field = reader.nextName();
                        if (idField.equals(field)) streamId = nextString(reader);
                        else if ("name".equals(field)) itemName = nextString(reader);
                        else if (iconField.equals(field)) logoUrl = nextString(reader);
                        else if ("category_id".equals(field)) categoryId = nextString(reader);
                        else if ("category_name".equals(field)) group = nextString(reader);
                        else if ("container_extension".equals(field)) extension = nextString(reader);
                        else reader.skipValue();
                    }
                    reader.endObject();
                    if (empty(streamId) || empty(itemName)) continue;
                    if (empty(group)) group = categories.get(categoryId);
                    if (empty(group)) group = "Sin categoría";
                    Channel channel = new Channel(0L, itemName,
                        empty(logoUrl) ? null : logoUrl,
                        streamUrl(origin, username, password, streamId, extension, type),
                        group, type);
                    pending.add(new PendingChannel(channel, categoryId));
                    handled++;
                    String key = type.name() + "\0" + group + "\0" + itemName;
                    if (preview.size() < PREVIEW_LIMIT && previewKeys.add(key)) {
                        preview.add(channel);
                    }
                    if (pending.size() == BATCH_SIZE) {
                        insertFast(db, importId, pending);
                        pending = new ArrayList<>(BATCH_SIZE);
                    }
                }
                reader.endArray();
                if (!pending.isEmpty()) {
                    insertFast(db, importId, pending);
                }
                return handled;
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void insertFast(CatalogDatabase db, String importId,
                                   List<PendingChannel> channels) {
        // Null or empty batches open no transaction.
        if (channels == null || channels.isEmpty()) return;

        // The lock on the shared CatalogDatabase serializes the three jobs' transactions and also
        // orders them against discardImport in the failure paths.
        synchronized (db) {
            // A stopped import writes nothing more, so its discard is not undone by a late batch.
            if (Thread.currentThread().isInterrupted()) throw new IllegalStateException("stopped");
            SQLiteDatabase database = db.getWritableDatabase();
            // Compiled once per batch and reused for each row, with clearBindings resetting the
            // previous row's values.
            SQLiteStatement statement = database.compileStatement(
                "INSERT INTO channels " +
                "(import_id,name,logo_url,stream_url,group_name," +
                "content_type,category_id) VALUES (?,?,?,?,?,?,?)");
            // One transaction per batch. Either the whole batch is stored, or, if any insert
            // throws, endTransaction runs without setTransactionSuccessful and the batch is rolled
            // back.
            database.beginTransaction();
            try {
                for (PendingChannel pending : channels) {
                    Channel channel = pending.channel;
                statement.clearBindings();
                statement.bindString(1, importId);
                statement.bindString(2, channel.getName());
                if (channel.getLogoUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, channel.getLogoUrl());
                }
                statement.bindString(4, channel.getStreamUrl());
                statement.bindString(5, channel.getGroup());
                statement.bindString(6, channel.getType().name());
                // A null category id is stored as the empty string, matching the column's NOT NULL
                // default.
                statement.bindString(7, pending.categoryId == null ? "" : pending.categoryId);
                statement.executeInsert();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
                statement.close();
            }
        }
    }

    /**
     * Adds the category_id column. On a database that already has the column, the ALTER fails and
     * the error is swallowed, so the call can be repeated. Existing rows take the empty-string
     * default.
     */
    private static void ensureSchema(CatalogDatabase db) {
        synchronized (db) {
            SQLiteDatabase database = db.getWritableDatabase();
            try {
                database.execSQL("ALTER TABLE channels ADD COLUMN " +
                    "category_id TEXT NOT NULL DEFAULT ''");
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Indexes rows by import, type and category id. IF NOT EXISTS turns repeat imports into a
     * no-op here.
     */
    private static void createCategoryIndex(CatalogDatabase db) {
        synchronized (db) {
            db.getWritableDatabase().execSQL(
                "CREATE INDEX IF NOT EXISTS channels_category_idx ON channels" +
                "(import_id,content_type,category_id)");
        }
    }

    /**
     * Builds a playback address from the encoded credentials and id. Live gives
     * origin/live/u/p/42.ts. Movie gives origin/movie/u/p/42.mkv, or .mp4 when the extension is
     * blank. Any other type, series included, gets an API info URL instead of a file path.
     */
    private static String streamUrl(String origin, String username,
                                    String password, String streamId,
                                    String extension, ContentType type) {
        String user = Uri.encode(username);
        String pass = Uri.encode(password);
        String id = Uri.encode(streamId);
        if (type == ContentType.LIVE) {
            return origin + "/live/" + user + "/" + pass + "/" + id + ".ts";
        }
        if (type == ContentType.MOVIE) {
            return origin + "/movie/" + user + "/" + pass + "/" + id + "."
                + (empty(extension) ? "mp4" : extension);
        }
        return origin + "/player_api.php?username=" + user + "&password=" + pass
            + "&action=get_series_info&series_id=" + id;
    }

    /**
     * Without an action this is the bare account query that authenticate uses.
     */
    private static String api(String origin, String username, String password,
                              String action) {
        String base = origin + "/player_api.php?username=" + Uri.encode(username)
            + "&password=" + Uri.encode(password);
        return action == null ? base : base + "&action=" + action;
    }

    private static String rootOf(String streamUrl) throws Exception {
        URL parsed = new URL(streamUrl);
        int port = parsed.getPort();
        return parsed.getProtocol() + "://" + parsed.getHost()
            + (port > 0 ? ":" + port : "");
    }

    /**
     * Only configures the connection. The request goes out when a caller first asks for the
     * response code. Connect timeout is 12 seconds and read timeout 90 seconds.
     */
    private static HttpURLConnection open(String endpoint) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
        connection.setConnectTimeout(12000);
        connection.setReadTimeout(90000);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", "SamplePlayer/2 Android");
        connection.setInstanceFollowRedirects(true);
        return connection;
    }

    /**
     * Reads a scalar as text whatever its JSON type. Numbers keep their literal form and booleans
     * become true or false. Null becomes the empty string, and an object or array is skipped and
     * also gives the empty string.
     */
    private static String nextString(JsonReader reader) throws Exception {
        switch (reader.peek()) {
            case NULL:
                reader.nextNull();
                return "";
            case STRING:
                return reader.nextString();
            case NUMBER:
                return reader.nextString();
            case BOOLEAN:
                return String.valueOf(reader.nextBoolean());
            default:
                reader.skipValue();
                return "";
        }
    }

    /**
     * Strings holding only whitespace count as empty.
     */
    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
