package com.quadavan.library.event;

/**
 * Posted when the server answers a request with a non-zero code (session expired, kicked out, ...).
 * The app decides from code what to do; message is the server's msg.
 */
public class LogoutEvent {
    public int code;
    public String message;
}
