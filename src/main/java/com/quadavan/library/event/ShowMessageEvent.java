package com.quadavan.library.event;

/**
 * Asks the screen on top to show msg in a dialog whose only button reads okStr.
 */
public class ShowMessageEvent {
    public String msg;
    public String okStr;

    public ShowMessageEvent(String msg, String okStr) {
        this.msg = msg;
        this.okStr = okStr;
    }
}
