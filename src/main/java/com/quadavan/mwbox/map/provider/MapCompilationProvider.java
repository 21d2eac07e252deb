/*
 * Declares an empty public class with no fields or methods.
 */
package com.quadavan.mwbox.map.provider;

public class MapCompilationProvider {
}
