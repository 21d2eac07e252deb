/*
 * Hands the shared recycler fragment an AtMessageAdapter, but loadData is empty, so no request is
 * ever issued and the list only shows what the base class sets up.
 */
package com.duowan.bbs.message.fragment;

import android.os.Bundle;

import com.duowan.bbs.common.base.BaseRecyclerViewFragment;
import com.duowan.bbs.message.adapter.AtMessageAdapter;

public class AtMessageFragment extends BaseRecyclerViewFragment {
    public static AtMessageFragment newInstance() {
        Bundle args = new Bundle();
        AtMessageFragment fragment = new AtMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public AtMessageAdapter getAdapter() {
        return new AtMessageAdapter(getActivity());
    }

    @Override
    public void loadData(int pageIndex, boolean readCache) {}
}
