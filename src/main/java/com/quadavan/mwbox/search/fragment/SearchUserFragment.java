/*
 * Lists user search results for the keyword read from SearchActivity on each load, requesting 10
 * at a time with the morePage token for paging. A response with items is passed whole to
 * refreshComplete. A null or empty list is replaced by one EmptyContent placeholder. Receiving a
 * SearchTextEvent repeats the load as a refresh.
 */
package com.quadavan.mwbox.search.fragment;

import android.support.v7.widget.RecyclerView;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.map.provider.EmptyContent;
import com.quadavan.mwbox.map.provider.EmptyVP;
import com.quadavan.mwbox.search.SearchActivity;
import com.quadavan.mwbox.search.event.SearchTextEvent;
import com.quadavan.mwbox.user.db.remote.GetUserSearchList;
import com.quadavan.mwbox.user.db.remote.UserInfoResponse;
import com.quadavan.mwbox.user.provider.UserInfoProvider;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.base_list)
public class SearchUserFragment extends BaseListFragment {

    @Bean
    MApiService mApiService;

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
        multiTypeAdapter.register(EmptyContent.class, new EmptyVP());
        // Users are full list rows here, while the combined search page shows them in a header
        // view instead.
        multiTypeAdapter.register(UserInfoResponse.class, new UserInfoProvider());
    }

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        super.onCreateRecyclerView(recyclerView);
    }

    @Override
    protected void onLoadData(String morePage) {
        // The cast requires this fragment to be hosted by SearchActivity; an empty keyword skips
        // the request, and refreshComplete is not called.
        String keyWorld = ((SearchActivity) getActivity()).keyWorld;
        if(!StringUtils.isEmpty(keyWorld)) {
            ((MApi)mApiService.getApi()).searchUser(keyWorld,10,morePage).subscribe(new BaseResponseDataSubscriber<GetUserSearchList>() {
                @Override
                public void onDataResponse(GetUserSearchList data) {
                    // A null or empty list on any page sends the placeholder instead of the
                    // response.
                    if(data.list != null && data.list.size() > 0) {
                        refreshComplete(data);
                    }else{
                        refreshComplete(new EmptyContent(R.mipmap.base_empty, "没有找到任何结果哦~\n换个关键词试试"));
                    }
                }


            });
        }
    }

    /**
     * Sets isRefresh, then calls doRefresh, the same order used by each search fragment.
     */
    public void onEventMainThread(SearchTextEvent event) {
        isRefresh = true;
        doRefresh();
    }
}
