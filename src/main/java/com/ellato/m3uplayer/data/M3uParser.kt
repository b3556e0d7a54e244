/*
 * Stateful line-by-line M3U parser: an #EXTINF line is parsed into a pending entry, and the next
 * http or https line consumes it to produce a Channel. Other lines return null and leave the
 * pending entry in place, a URL with no pending entry is ignored, and a second #EXTINF before a
 * URL replaces the first. Because state carries between calls, lines must be fed in playlist
 * order.
 */
package com.ellato.m3uplayer.data

class M3uParser {
    private var pending: PendingEntry? = null

    fun accept(line: String): Channel? {
        val value = line.trim()
        return when {
            value.startsWith("#EXTINF", ignoreCase = true) -> {
                pending = parseMetadata(value)
                null
            }
            value.startsWith("http://", ignoreCase = true) ||
                value.startsWith("https://", ignoreCase = true) -> {
                // Clearing pending means one metadata line yields at most one channel.
                val entry = pending ?: return null
                pending = null
                Channel(
                    name = entry.name.ifBlank { "Sin nombre" },
                    logoUrl = entry.logoUrl,
                    streamUrl = value,
                    group = entry.group.ifBlank { "Sin categoría" },
                    type = inferType(entry.group, value)
                )
            }
            else -> null
        }
    }

    private fun parseMetadata(line: String): PendingEntry {
        val attributes = ATTRIBUTE_REGEX.findAll(line).toList()
        // The name is the text after the first comma, or empty if there is none. A blank logo
        // becomes null, and a missing group-title becomes empty.
        return PendingEntry(
            name = line.substringAfter(",", "").trim(),
            logoUrl = attributes.firstOrNull { it.groupValues[1].equals("tvg-logo", true) }
                ?.groupValues?.get(2)
                ?.takeIf { it.isNotBlank() },
            group = attributes.firstOrNull { it.groupValues[1].equals("group-title", true) }
                ?.groupValues?.get(2)
                .orEmpty()
        )
    }

    private fun inferType(group: String, url: String): ContentType {
        // Matching is by substring. Series keywords are checked first, so a group such as "Series
        // Movies" gives SERIES, and "Peliculas" lowercases to contain "pelicula", which gives
        // MOVIE.
        val text = "$group $url".lowercase()
        return when {
            listOf("series", "serie", "temporada", "episode", "episodio").any(text::contains) ->
                ContentType.SERIES
            listOf("movie", "movies", "pelicula", "películas", "cinema", "vod").any(text::contains) ->
                ContentType.MOVIE
            else -> ContentType.LIVE
        }
    }

    private data class PendingEntry(
        val name: String,
        val logoUrl: String?,
        val group: String
    )

    companion object {
        /**
         * Captures key="value" pairs; the key is word characters or hyphens, and the value cannot
         * contain quotes.
         */
        private val ATTRIBUTE_REGEX = Regex("([\\w-]+)=\"([^\"]*)\"")
    }
}
