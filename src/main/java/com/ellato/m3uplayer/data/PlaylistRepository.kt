/*
 * Imports a playlist URL into the catalog database and exposes the active catalog. import runs on
 * the IO dispatcher and gives each attempt a new import id. It first tries CloudCatalogImporter
 * when the URL has both username and password query parameters. Otherwise, or when that returns
 * null, it streams the body line by line through M3uParser. Rows are written under the new id in
 * batches and activated only if at least one was written. Every other outcome discards them, so
 * loadCached keeps returning the previous catalog.
 */
package com.ellato.m3uplayer.data

import com.ellato.m3uplayer.ParentalCatalogManager
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

class PlaylistRepository(private val database: CatalogDatabase) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        // Xtream panels can take a while to start streaming a large get.php list.
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    suspend fun loadCached(): List<Channel> = withContext(Dispatchers.IO) {
        database.loadActiveChannels()
    }

    /**
     * An unparsable URL fails before any request or database write. onProgress is called on the IO
     * thread, not the main thread.
     */
    suspend fun import(url: String, onProgress: (ImportProgress) -> Unit): ImportResult =
        withContext(Dispatchers.IO) {
            val importId = UUID.randomUUID().toString()
            val httpUrl = url.toHttpUrlOrNull()
                ?: return@withContext ImportResult.Failed("No se pudo descargar la lista: dirección no válida.")
            val username = httpUrl.queryParameter("username")
            val password = httpUrl.queryParameter("password")
            if (username != null && password != null) {
                // tryImport discards its own rows when it gives up, so importId can be reused below.
                CloudCatalogImporter.tryImport(database, url, username, password, importId)
                    ?.let { return@withContext it }
            }
            readPlaylist(httpUrl, importId, onProgress)
        }

    private suspend fun readPlaylist(
        url: HttpUrl,
        importId: String,
        onProgress: (ImportProgress) -> Unit
    ): ImportResult {
        // Kept so the blocking read loop, which does not suspend, can still check for cancellation
        // on each line.
        val context = coroutineContext
        val parser = M3uParser()
        val batch = ArrayList<Channel>(BATCH_SIZE)
        var written = 0

        // Example with 1,234 accepted channels: progress reports 500 and 1,000 from the loop, then
        // 1,234 from the final flush after it.
        fun flush() {
            if (batch.isEmpty()) return
            database.insertBatch(importId, batch)
            written += batch.size
            batch.clear()
            onProgress(ImportProgress(written))
        }

        // Anything that stops the read before activation (cancellation included) drops the
        // unfinished import, so the previously active catalog stays in place.
        val broken: IOException? = try {
            // A broken connection is kept aside: the channels read before it may still be enough.
            val failure: IOException? = try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        // Rows may already exist under this id from nothing yet, but discarding
                        // keeps the failure path uniform. The return inside use still closes the
                        // response.
                        database.discardImport(importId)
                        return ImportResult.Failed("El servidor respondió con el código HTTP ${response.code}.")
                    }
                    // A missing body throws IllegalStateException, which the outer catch handles
                    // by discarding the import and rethrowing.
                    val reader = checkNotNull(response.body).charStream().buffered()
                    while (true) {
                        context.ensureActive()
                        val line = reader.readLine() ?: break
                        val channel = parser.accept(line) ?: continue
                        // Channels removed by the parental filter are never counted. A list whose
                        // groups are all restricted therefore ends as "no valid channels".
                        if (!ParentalCatalogManager.shouldImport(channel.group)) continue
                        batch += channel
                        if (batch.size >= BATCH_SIZE) flush()
                    }
                }
                null
            } catch (e: IOException) {
                e
            }
            // An error that follows a cancellation must end as a cancellation, not a partial import.
            context.ensureActive()
            // Runs after a broken connection too, so channels read before the break are still
            // written.
            flush()
            failure
        } catch (e: Throwable) {
            database.discardImport(importId)
            throw e
        }

        // A partial read that wrote at least one channel still becomes active, and the result is
        // marked interrupted.
        if (written > 0) {
            database.activateImport(importId)
            return ImportResult.Success(database.loadActiveChannels(), interrupted = broken != null)
        }
        database.discardImport(importId)
        return ImportResult.Failed(
            if (broken == null) "La lista no contiene canales válidos."
            else "No se pudo descargar la lista: ${broken.message ?: broken.javaClass.simpleName}"
        )
    }

    companion object {
        private const val BATCH_SIZE = 500
    }
}
