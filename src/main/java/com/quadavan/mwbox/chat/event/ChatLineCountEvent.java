/*
 * Event payload pairing an int count with a groupId.
 */
package com.quadavan.mwbox.chat.event;

public class ChatLineCountEvent {

    public int count;
    public long groupId;

    public ChatLineCountEvent(int count, long groupId) {
        this.count = count;
        this.groupId = groupId;
    }

}
