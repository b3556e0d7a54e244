/*
 * Three content kinds; CatalogDatabase stores the constant's name as text.
 */
package com.ellato.m3uplayer.data

enum class ContentType {
    LIVE,
    MOVIE,
    SERIES
}
