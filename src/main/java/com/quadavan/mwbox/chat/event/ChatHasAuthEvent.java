/*
 * Event payload holding one int value, hasAuth, for subscribers.
 */
package com.quadavan.mwbox.chat.event;

public class ChatHasAuthEvent {

    public int hasAuth;

    public ChatHasAuthEvent(int hasAuth) {
        this.hasAuth = hasAuth;
    }

}
