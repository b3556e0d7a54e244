/*
 * Builds Xtream URLs with OkHttp's HttpUrl: a movie stream URL becomes a get_vod_info API URL, and
 * an info URL's credentials become a series episode stream URL. Both return null for unparseable
 * input.
 */
package com.ellato.m3uplayer.data

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object XtreamUrls {
    fun movieInfoUrl(streamUrl: String): String? {
        val url = streamUrl.toHttpUrlOrNull() ?: return null
        val pathSegments = url.pathSegments
        // Expects a path like /movie/user/pass/id.ext; otherwise returns null.
        if (pathSegments.size < 4 || pathSegments[0] != "movie") return null
        val username = pathSegments[1]
        val password = pathSegments[2]
        // For example, 123.mkv gives vod_id 123, and a segment without a dot is used whole.
        val vodId = pathSegments[3].substringBefore(".")
        return apiUrl(url, username, password, "get_vod_info")
            .newBuilder()
            .addQueryParameter("vod_id", vodId)
            .build()
            .toString()
    }

    fun episodeStreamUrl(infoUrl: String, episodeId: String, extension: String): String? {
        val url = infoUrl.toHttpUrlOrNull() ?: return null
        val username = url.queryParameter("username") ?: return null
        val password = url.queryParameter("password") ?: return null
        // Keeps scheme, host and port but replaces path and query, yielding
        // /series/user/pass/episodeId.extension.
        return url.newBuilder()
            .encodedPath("/")
            .query(null)
            .addPathSegment("series")
            .addPathSegment(username)
            .addPathSegment(password)
            .addPathSegment("$episodeId.$extension")
            .build()
            .toString()
    }

    private fun apiUrl(
        base: HttpUrl,
        username: String,
        password: String,
        action: String
    ): HttpUrl {
        // Moves credentials from the stream path into query parameters.
        return base.newBuilder()
            .encodedPath("/player_api.php")
            .query(null)
            .addQueryParameter("username", username)
            .addQueryParameter("password", password)
            .addQueryParameter("action", action)
            .build()
    }
}
