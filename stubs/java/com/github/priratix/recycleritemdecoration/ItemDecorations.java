// Stand-in for recycleritemdecoration (com.github.priratix.recycleritemdecoration): entry point.
package com.github.priratix.recycleritemdecoration;

import android.content.Context;

public final class ItemDecorations {

    private ItemDecorations() {
    }

    /** Starts a divider decoration for a vertical list. */
    public static VerticalItemDecoration.Builder vertical(Context context) {
        return new VerticalItemDecoration.Builder(context);
    }
}
