/*
 * Exposes a long timestamp; Message returns its createTime.
 */
package com.quadavan.mwbox.user.db.local;

public interface SortMessage {
    long time();
}
