/*
 * Shows the user's friends through the shared base list. FriendsListProvider draws each
 * FriendItem, and each load fetches the whole friend list from the API whatever the page.
 */
package com.quadavan.mwbox.friends.fragment;

import android.support.v7.widget.RecyclerView;

import com.quadavan.library.BaseListFragment;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.friends.provider.FriendsListProvider;
import com.quadavan.mwbox.friends.response.FriendListResponse;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.base_list)
public class FriendsListFragment extends BaseListFragment {
    @Bean
    MApiService mApiService;

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
        multiTypeAdapter.register(FriendListResponse.FriendItem.class, new FriendsListProvider());
    }

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        // Only calls the base setup; unlike the request list, no divider is added.
        super.onCreateRecyclerView(recyclerView);
    }

    @Override
    protected void onLoadData(String page) {
        MApi api = (MApi) mApiService.getApi();
        // The base class's ResponseSubscriber receives the result.
        api.getFriendList().subscribe(new ResponseSubscriber());
    }
}
