/*
 * Carries two immutable counts, system messages and chats, set once through the constructor.
 */
package com.duowan.bbs.user.event;

public class MessageCountEvent {
    public final int systemMessageCount;
    public final int chatCount;

    public MessageCountEvent(int systemMessageCount, int chatCount) {
        this.systemMessageCount = systemMessageCount;
        this.chatCount = chatCount;
    }
}
