package com.quadavan.library.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.quadavan.library.OnScrollTopListener;

public class Fragments {

    /**
     * Asks the fragment the user sees in this manager to scroll back to the top. Fragments that
     * are added but not shown (hidden ones, a ViewPager's neighbour pages) are left alone. Child
     * managers of the shown fragments are visited too, so a page holding its own pager passes it
     * on.
     */
    public static void scrollTop(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment == null || !fragment.isAdded() || fragment.isHidden()
                    || !fragment.getUserVisibleHint()) {
                continue;
            }
            if (fragment instanceof OnScrollTopListener) {
                ((OnScrollTopListener) fragment).onScrollTop();
            }
            scrollTop(fragment.getChildFragmentManager());
        }
    }
}
