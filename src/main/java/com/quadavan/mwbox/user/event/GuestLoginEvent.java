/*
 * Carries no data, so subscribers can react only to the fact that it was posted.
 */
package com.quadavan.mwbox.user.event;

public class GuestLoginEvent {
}
