/*
 * Event payload holding one int count for its subscribers.
 */
package com.quadavan.mwbox.chat.event;

public class ChatCountEvent {
    public int count;

    public ChatCountEvent(int count) {
        this.count = count;
    }

}
