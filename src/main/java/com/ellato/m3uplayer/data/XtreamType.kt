/*
 * Holds the pair of action names used to fetch one kind of Xtream content's categories and items,
 * and its ContentType.
 */
package com.ellato.m3uplayer.data

private data class XtreamType(
    val categoriesAction: String,
    val contentAction: String,
    val contentType: ContentType
)
