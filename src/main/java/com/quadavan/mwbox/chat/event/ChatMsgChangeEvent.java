/*
 * Event payload carrying one message string to subscribers.
 */
package com.quadavan.mwbox.chat.event;

public class ChatMsgChangeEvent {
    public String msg;
    public ChatMsgChangeEvent(String msg){
        this.msg = msg;
    }
}
