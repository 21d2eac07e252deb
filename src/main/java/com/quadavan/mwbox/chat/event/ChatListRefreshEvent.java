/*
 * Event payload naming one chat by its long chatId.
 */
package com.quadavan.mwbox.chat.event;

public class ChatListRefreshEvent {

    public long chatId;

    public ChatListRefreshEvent(long chatId) {
        this.chatId = chatId;
    }

}
