/*
 * An import either succeeds with channels, an interruption flag and a pending-category count that
 * defaults to zero, or fails with a message.
 */
package com.ellato.m3uplayer.data

sealed interface ImportResult {
    data class Success(
        val channels: List<Channel>,
        val interrupted: Boolean,
        val pendingCategories: Int = 0
    ) : ImportResult
    data class Failed(val message: String) : ImportResult
}
