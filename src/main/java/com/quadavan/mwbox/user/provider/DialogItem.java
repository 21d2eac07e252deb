package com.quadavan.mwbox.user.provider;

/**
 * One text row of BottomDialog.
 */
public class DialogItem {
    public String value;
}
