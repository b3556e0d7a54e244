/*
 * Declares an empty public final class with no fields, constructors or methods.
 */
package com.ellato.m3uplayer;

public final class CatalogPresentationHelper$$ExternalSyntheticBackport0 {
}
