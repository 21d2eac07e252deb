/*
 * Event telling ChatFragment that the message with this index was sent.
 */
package com.quadavan.mwbox.chat.event;

public class ChatSuccessEvent {
    /**
     * One-based row index: ChatFragment updates items.get(index - 1) and ignores values of zero or
     * less.
     */
    public int index;

    public ChatSuccessEvent(int index) {
        this.index = index;
    }


}
