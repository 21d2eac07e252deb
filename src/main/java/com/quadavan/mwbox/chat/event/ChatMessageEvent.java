/*
 * Event payload wrapping one ChatMessageItem for its subscribers.
 */
package com.quadavan.mwbox.chat.event;

import com.quadavan.mwbox.chat.response.ChatMessageItem;

public class ChatMessageEvent {
    public ChatMessageItem item;

    public ChatMessageEvent(ChatMessageItem item) {
        this.item = item;
    }
}
