/*
 * Event without fields; list scrolling and row taps post it.
 */
package com.quadavan.mwbox.chat.event;

public class ChatHideInputLayoutEvent {

    public ChatHideInputLayoutEvent() {
    }

}
