/*
 * Carries the count of imported items as one immutable value.
 */
package com.ellato.m3uplayer.data

data class ImportProgress(
    val importedItems: Int
)
