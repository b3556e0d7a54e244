/*
 * Pairs a titled home row with the channels it lists.
 */
package com.ellato.m3uplayer

import com.ellato.m3uplayer.data.Channel

data class HomeSection(
    val title: String,
    val items: List<Channel>
)
