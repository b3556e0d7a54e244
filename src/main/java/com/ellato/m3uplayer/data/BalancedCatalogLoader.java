/*
 * Reads the channel rows of the import marked active in the metadata table and returns them as one
 * list, built in three capped passes for live, movie and series content. Read failures give an
 * empty or partial list instead of an exception.
 */
package com.ellato.m3uplayer.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BalancedCatalogLoader {

    /**
     * Applied separately to each of the three content types, so a full result holds at most 4800
     * channels and no single type can crowd out the others.
     */
    private static final int LIMIT_PER_TYPE = 1600;

    private BalancedCatalogLoader() {
    }

    /**
     * Returns an empty list when the database is null or closed, or when the stored active import
     * id is missing or empty. Otherwise live rows come first, then movies, then series.
     */
    public static List<Channel> load(SQLiteDatabase database) {
        if (database == null || !database.isOpen()) {
            return Collections.emptyList();
        }

        String activeImport = activeImport(database);
        if (activeImport == null || activeImport.length() == 0) {
            return Collections.emptyList();
        }

        List<Channel> channels = new ArrayList<>(LIMIT_PER_TYPE * 3);
        append(database, activeImport, ContentType.LIVE, channels);
        append(database, activeImport, ContentType.MOVIE, channels);
        append(database, activeImport, ContentType.SERIES, channels);
        return channels;
    }

    private static String activeImport(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                "SELECT value FROM metadata WHERE key='active_import'",
                null);
            // Null when the metadata row is absent, and a failing query such as a missing table
            // also yields null through the catch.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Throwable ignored) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void append(SQLiteDatabase database, String activeImport,
                               ContentType type, List<Channel> target) {
        Cursor cursor = null;
        try {
            // Rows are sorted case-insensitively by group and then name before the limit applies,
            // so the first 1600 in that order are kept for each type.
            cursor = database.query(
                "channels",
                new String[]{"id", "name", "logo_url", "stream_url", "group_name", "content_type"},
                "import_id=? AND content_type=?",
                new String[]{activeImport, type.name()},
                null,
                null,
                "group_name COLLATE NOCASE, name COLLATE NOCASE",
                String.valueOf(LIMIT_PER_TYPE));
            while (cursor.moveToNext()) {
                ContentType contentType;
                try {
                    // A stored type name that matches no ContentType constant falls back to the
                    // type being queried.
                    contentType = ContentType.valueOf(cursor.getString(5));
                } catch (Throwable ignored) {
                    contentType = type;
                }
                target.add(new Channel(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    contentType));
            }
        } catch (Throwable ignored) {
            // Rows read before the failure are kept.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
