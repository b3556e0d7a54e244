/*
 * SQLite store for imported channels, each row tagged with an import id, plus a key-value metadata
 * table that records which import is active. Callers write one or more batches with insertBatch
 * under a single import id, then either call activateImport to make that import current and delete
 * every other import's rows, or call discardImport to drop just that import. Reads go through
 * BalancedCatalogLoader on the readable handle.
 */
package com.ellato.m3uplayer.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class CatalogDatabase(context: Context) : SQLiteOpenHelper(context, "catalog.db", null, DATABASE_VERSION) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE channels (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                import_id TEXT NOT NULL,
                name TEXT NOT NULL,
                logo_url TEXT,
                stream_url TEXT NOT NULL,
                group_name TEXT NOT NULL,
                content_type TEXT NOT NULL,
                category_id TEXT NOT NULL DEFAULT ''
            )
        """.trimIndent())
        db.execSQL("CREATE INDEX channels_import_idx ON channels(import_id)")
        db.execSQL("CREATE INDEX channels_name_idx ON channels(name)")
        db.execSQL("""
            CREATE TABLE metadata (
                key TEXT PRIMARY KEY,
                value TEXT NOT NULL
            )
        """.trimIndent())
    }

    /**
     * Any version change drops both tables and rebuilds them, so stored channels and the
     * active-import record are lost.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS channels")
        db.execSQL("DROP TABLE IF EXISTS metadata")
        onCreate(db)
    }

    fun insertBatch(importId: String, channels: List<Channel>) {
        // An empty list returns before a transaction is opened.
        if (channels.isEmpty()) return
        writableDatabase.beginTransaction()
        try {
            // insertOrThrow stops the loop on the first failed row, and because
            // setTransactionSuccessful is then skipped, the whole batch rolls back. Channel.id is
            // not written, so AUTOINCREMENT assigns ids.
            channels.forEach { channel ->
                writableDatabase.insertOrThrow("channels", null, ContentValues().apply {
                    put("import_id", importId)
                    put("name", channel.name)
                    put("logo_url", channel.logoUrl)
                    put("stream_url", channel.streamUrl)
                    put("group_name", channel.group)
                    put("content_type", channel.type.name)
                })
            }
            writableDatabase.setTransactionSuccessful()
        } finally {
            writableDatabase.endTransaction()
        }
    }

    fun activateImport(importId: String) {
        writableDatabase.beginTransaction()
        try {
            // Because "key" is the primary key, CONFLICT_REPLACE keeps a single active_import row.
            writableDatabase.insertWithOnConflict(
                "metadata",
                null,
                ContentValues().apply {
                    put("key", ACTIVE_IMPORT)
                    put("value", importId)
                },
                SQLiteDatabase.CONFLICT_REPLACE
            )
            // Recording the new id and deleting other imports' rows share one transaction, so both
            // commit or neither does.
            writableDatabase.delete("channels", "import_id != ?", arrayOf(importId))
            writableDatabase.setTransactionSuccessful()
        } finally {
            writableDatabase.endTransaction()
        }
    }

    fun discardImport(importId: String) {
        // This runs without an explicit transaction and leaves the metadata table unchanged.
        writableDatabase.delete("channels", "import_id = ?", arrayOf(importId))
    }

    fun loadActiveChannels(): List<Channel> =
        BalancedCatalogLoader.load(readableDatabase)

    companion object {
        private const val DATABASE_VERSION = 2
        private const val ACTIVE_IMPORT = "active_import"
    }
}
