/*
 * Event payload carrying message content together with its int contentType.
 */
package com.quadavan.mwbox.chat.event;

public class ChatResetSendEvent {

    public String content;
    public int contentType;

    public ChatResetSendEvent(String content, int contentType) {
        this.content = content;
        this.contentType = contentType;
    }
}
