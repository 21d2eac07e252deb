/*
 * Callback that receives the data item bound to a clicked row.
 */
package com.quadavan.mwbox.floatwindow;

public interface FloatWindowItemClickListener<T> {
    void onItemClick(T value);
}
