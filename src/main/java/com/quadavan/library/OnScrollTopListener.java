/*
 * Single callback; BaseListFragment implements it by scrolling to item 0.
 */
package com.quadavan.library;

public interface OnScrollTopListener {

    void onScrollTop();

}
