/*
 * Event without fields; being posted is its whole message.
 */
package com.quadavan.mwbox.chat.event;

/**
 * 好友申请事件
 */
public class ChatFriendApplyEvent {

    public ChatFriendApplyEvent() {
    }

}
