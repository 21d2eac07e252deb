/*
 * Empty event type with no fields, so only its class carries meaning.
 */
package com.quadavan.mwbox.map.event;

public class AlbumHeadEvent {
}
