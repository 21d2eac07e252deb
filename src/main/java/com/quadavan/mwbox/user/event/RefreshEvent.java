/*
 * Field-free event; subscribers learn only that it was posted, nothing about what changed.
 */
package com.quadavan.mwbox.user.event;

public class RefreshEvent {
}
