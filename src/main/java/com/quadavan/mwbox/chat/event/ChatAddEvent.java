/*
 * Event that carries one ChatInfo row to subscribers of a chat add.
 */
package com.quadavan.mwbox.chat.event;

import com.quadavan.mwbox.chat.db.local.ChatInfo;

public class ChatAddEvent {
    public ChatInfo item;

    public ChatAddEvent(ChatInfo item) {
        // ChatFragment reads item.sendUID to decide whether this row belongs to its open
        // conversation.
        this.item = item;
    }

}
