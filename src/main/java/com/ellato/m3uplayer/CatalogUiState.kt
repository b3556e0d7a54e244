/*
 * Immutable catalog screen state holding load progress, the channel list and an optional error or
 * warning.
 */
package com.ellato.m3uplayer

import com.ellato.m3uplayer.data.Channel

data class CatalogUiState(
    val loading: Boolean = false,
    val progressText: String = "",
    val channels: List<Channel> = emptyList(),
    val error: String? = null,
    val warning: String? = null
)
