package com.quadavan.library;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Loads its data only once it is visible to the user (a ViewPager page being shown), and then only
 * once per view. A subclass that loads by itself while already visible calls setLoaded() so the
 * lazy load does not run again.
 */
public abstract class BaseLazyFragment extends BaseFragment {

    private boolean isPrepared;
    private boolean isLoaded;

    /**
     * Called the first time the fragment is visible with its views ready.
     */
    protected abstract void onLazyLoad();

    protected void setLoaded() {
        isLoaded = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so views (and AndroidAnnotations bindings) are set.
        isPrepared = true;
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            tryLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        // A new view loads its data again.
        isPrepared = false;
        isLoaded = false;
        super.onDestroyView();
    }

    private void tryLazyLoad() {
        if (isPrepared && !isLoaded && getUserVisibleHint()) {
            isLoaded = true;
            onLazyLoad();
        }
    }
}
