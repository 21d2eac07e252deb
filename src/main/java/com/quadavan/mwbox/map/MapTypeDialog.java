/*
 * Declares an empty class with no members or behaviour.
 */
package com.quadavan.mwbox.map;

public class MapTypeDialog {
}
