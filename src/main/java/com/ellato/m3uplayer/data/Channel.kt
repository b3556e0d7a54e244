/*
 * Immutable channel record; id defaults to 0 and is not written on insert.
 */
package com.ellato.m3uplayer.data

data class Channel(
    val id: Long = 0,
    val name: String,
    val logoUrl: String?,
    val streamUrl: String,
    val group: String,
    val type: ContentType
)
