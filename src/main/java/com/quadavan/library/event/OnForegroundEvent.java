package com.quadavan.library.event;

/**
 * Posted by BaseApplication when the app comes to the foreground: its first activity started,
 * or one started again after all had stopped.
 */
public class OnForegroundEvent {
}
