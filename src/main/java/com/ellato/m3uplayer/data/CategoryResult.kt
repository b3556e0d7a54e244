/*
 * Holds a list of channels together with a completeness flag, visible only within this module.
 */
package com.ellato.m3uplayer.data

internal data class CategoryResult(
    val channels: List<Channel>,
    val complete: Boolean
)
