/*
 * Holds the details of one episode, with an optional duration.
 */
package com.ellato.m3uplayer

data class EpisodeItem(
    val id: String,
    val title: String,
    val season: String,
    val number: String,
    val extension: String,
    val duration: String?
)
