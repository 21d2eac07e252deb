/*
 * Callbacks a row uses to report confirmed main-id changes and deletions.
 */
package com.quadavan.mwbox.mini.listener;

import com.quadavan.mwbox.mini.db.MiniItem;

public interface MiniListener {
    void setMainMini(MiniItem.MiniInfo value);

    void deleteMini(int postion);
}
