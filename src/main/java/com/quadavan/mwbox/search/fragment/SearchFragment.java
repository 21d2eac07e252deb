/*
 * Shows one combined result page for the keyword held by SearchActivity, covering users, maps,
 * headlines and videos. onLoadData calls the search API once. The response puts users into a
 * header view and the other groups into one flat list of section items, which goes to
 * refreshComplete as a single page. The list and userList fields are reset on each load and read
 * later by the anonymous ResponseItems and by onResume. A SearchTextEvent reruns the load, and a
 * "more" item's click switches the activity to the tab stored in the view's tag.
 */
package com.quadavan.mwbox.search.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.map.provider.EmptyContent;
import com.quadavan.mwbox.map.provider.EmptyVP;
import com.quadavan.mwbox.map.provider.MapSearchProvider;
import com.quadavan.mwbox.map.response.MapResponse;
import com.quadavan.mwbox.news.provider.NewsItemProvider;
import com.quadavan.mwbox.news.response.Articles;
import com.quadavan.mwbox.search.SearchActivity;
import com.quadavan.mwbox.search.event.SearchTextEvent;
import com.quadavan.mwbox.search.provider.SearchMoreProvider;
import com.quadavan.mwbox.search.response.GetSearchList;
import com.quadavan.mwbox.search.response.SearchMoreItem;
import com.quadavan.mwbox.search.views.SearchUserHeader;
import com.quadavan.mwbox.search.views.SearchUserHeader_;
import com.quadavan.mwbox.user.db.remote.UserInfoResponse;
import com.quadavan.mwbox.video.provider.VideoInfoProvider;
import com.quadavan.mwbox.video.response.VideoMainModel;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.base_list)
public class SearchFragment extends BaseListFragment {

    @Bean
    MApiService mApiService;

    /**
     * The ResponseItems handed to refreshComplete returns this same instance, so clearing it in
     * onLoadData also empties what the last result exposed.
     */
    private ArrayList<Object> list = new ArrayList<>();

    /**
     * Created in onAdapter, but only attached to wrapAdapter when a response contains users.
     */
    SearchUserHeader header;

    /**
     * Null until a response with users arrives, and reset to null at the start of each load.
     */
    private List<UserInfoResponse> userList;

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {

    }

    @Override
    protected void onAdapter(WrapAdapter wrapAdapter) {
        super.onAdapter(wrapAdapter);
        // Built from the RecyclerView's context after the base adapter setup; adding it as a
        // header is left to onDataResponse.
        header = SearchUserHeader_.build(recyclerView.getContext());
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
        // Providers here take 1 (or "1"), while the single-type search fragments pass 0 (or ""),
        // so the same item classes can render differently in the combined list.
        multiTypeAdapter.register(MapResponse.class, new MapSearchProvider(1));
        multiTypeAdapter.register(VideoMainModel.class, new VideoInfoProvider(1));
        multiTypeAdapter.register(Articles.class, new NewsItemProvider("1"));
        multiTypeAdapter.register(EmptyContent.class, new EmptyVP());
        multiTypeAdapter.register(SearchMoreItem.class, new SearchMoreProvider(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statistic is logged before the tab switch; the tag must hold an Integer, or
                // the cast fails.
                StatisticsManager.onEvent(v.getContext(), "read_more");
                ((SearchActivity)getActivity()).chageTab((int)v.getTag());
            }
        }));
    }

    @Override
    protected void onLoadData(String morePage) {
        // Cleared before checking the keyword, so an empty keyword leaves no results and no
        // request, and refreshComplete is not called.
        list.clear();
        userList = null;
        String keyWorld = ((SearchActivity) getActivity()).keyWorld;
        if (!StringUtils.isEmpty(keyWorld)) {
            ((MApi) mApiService.getApi()).search(keyWorld).subscribe(new BaseResponseDataSubscriber<GetSearchList>() {

                @Override
                public void onDataResponse(GetSearchList data) {
                    if (data.userList != null && data.userList.size() > 0) {
                        userList = data.userList;
                        // The header-count guard keeps repeated searches from adding the header
                        // twice.
                        if (wrapAdapter.getHeaderCount() <= 0) {
                            wrapAdapter.addHeader(header);
                        }
                        if (header != null) {
                            header.onRefresh(data.userList);
                        }
                        // Users get no leading section item because the header shows them; only
                        // the trailing "more" item is added, with type 1 and the total count.
                        if(data.userCount > 0)
                            list.add(new SearchMoreItem(1, false, data.userCount));
                    } else {
                        // With no users, the header is removed so the previous search's users
                        // don't stay on screen.
                        if (wrapAdapter.getHeaderCount() > 0) {
                            wrapAdapter.removeHeader(header, true);
                        }
                    }
                    if(data.mapList != null&&data.mapList.size()>0){
                        // Each section is SearchMoreItem(n, true, 0), then its items, then
                        // SearchMoreItem(n, false, count) when count > 0; e.g. 3 maps with
                        // mapCount 12 give [item(2,true,0), m1, m2, m3, item(2,false,12)].
                        list.add(new SearchMoreItem(2 , true , 0));
                        list.addAll(data.mapList);
                        if(data.mapCount > 0)
                            list.add(new SearchMoreItem(2 , false , data.mapCount));
                    }

                    if(data.headlineList != null && data.headlineList.size() > 0){
                        list.add(new SearchMoreItem(3, true , 0));
                        list.addAll(data.headlineList);
                        if(data.headlineCount > 0)
                            list.add(new SearchMoreItem(3 , false , data.headlineCount));
                    }

                    if(data.videoList != null && data.videoList.size() > 0){
                        list.add(new SearchMoreItem(4, true , 0));
                        list.addAll(data.videoList);
                        if(data.videoCount > 0)
                            list.add(new SearchMoreItem(4 , false , data.videoCount));
                    }

                    // A response with users but userCount 0 also reaches here, so the placeholder
                    // then shows below the user header.
                    if(list.size() <= 0){
                        list.add(new EmptyContent(R.mipmap.base_empty, "没有找到任何结果哦~\n换个关键词试试"));
                    }


                    ((SearchActivity) getActivity()).updateTitleName(data.userCount,data.mapCount,data
                            .headlineCount,data.videoCount);
                    // Everything arrives in one response, so hasMore is false and no further page
                    // token is given.
                    refreshComplete(new ResponseItems() {
                        @Override
                        public List getItems() {
                            return list;
                        }

                        @Override
                        public boolean hasMore() {
                            return false;
                        }

                        @Override
                        public String getMorePage() {
                            return null;
                        }
                    });
                }

            });
        }
    }

    /**
     * Sets the inherited isRefresh flag first, then calls doRefresh, as every search fragment
     * does.
     */
    public void onEventMainThread(SearchTextEvent event) {
        isRefresh = true;
        doRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes the remembered users back into the header when the fragment becomes visible
        // again.
        if (userList != null && userList.size() > 0 && header != null)
            header.onRefresh(userList);
    }
}
