/*
 * Lists one tag's articles within an album, paging them through the shared list base class. The
 * refresh layout takes the album's color, with the same "#"-prefix rule and fallback as the album
 * screen. Each load asks the API for 8 headlines of the tag at the requested page. The adapter
 * gets a header that shows the tag, plus divider decorations for ordinary rows and the header.
 */
package com.quadavan.mwbox.news.fragment;

import android.graphics.Color;
import android.text.TextUtils;

import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.github.priratix.recycleritemdecoration.VerticalItemDecoration;
import com.quadavan.library.BaseListFragment;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.map.response.HotAlbumItem;
import com.quadavan.mwbox.news.provider.NewsAlbumListProvider;
import com.quadavan.mwbox.news.response.Articles;
import com.quadavan.mwbox.news.response.HotAlbumTagsResponse;
import com.quadavan.mwbox.news.view.NewsAlbumTagHeader;
import com.quadavan.mwbox.news.view.NewsAlbumTagHeader_;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment(R.layout.base_list)
public class NewsCompilationTagListFragment extends BaseListFragment {

    @FragmentArg
    HotAlbumItem albumItem;

    @Bean
    MApiService mApiService;
    @FragmentArg
    HotAlbumTagsResponse.HotAlbumTag tag;
    NewsAlbumTagHeader header;
    /**
     * Stays -1 until a header is added; the divider builder only uses it when a header exists.
     */
    int headerType = -1;

    @AfterViews
    void onAfterViews() {

        if (albumItem != null) {
            if (!TextUtils.isEmpty(albumItem.color)) {
                String color = albumItem.color;
                if (!color.startsWith("#")) {
                    color = "#" + color;
                }
                mRefreshLayout.setBackgroundColor(Color.parseColor(color));
            } else {
                mRefreshLayout.setBackgroundColor(0xff6b5934);
            }
        }

    }

    @Override
    protected void onLoadData(String morePage) {
        if (tag != null) {
            // A null page, meaning the first load, requests page "0"; later loads pass the page
            // given by the base class.
            String page = morePage == null ? "0" : morePage;
            // The second argument is the page size, fixed at 8 items per request.
            addSubscription(((MApi)mApiService.getApi()).getHeadlineByTagId(tag.tagId, 8, page)
                    .subscribe(new ResponseSubscriber()));
        }
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
        // Only Articles items are registered, so rows of any other type have no provider.
        multiTypeAdapter.register(Articles.class, new NewsAlbumListProvider());
    }


    @Override
    protected void onAdapter(WrapAdapter wrapAdapter) {
        super.onAdapter(wrapAdapter);
        if (tag != null) {
            // A header is added only when a tag is present, and addHeader returns the view type
            // used below.
            header = NewsAlbumTagHeader_.build(recyclerView.getContext());
            header.updateData(tag);
            headerType = wrapAdapter.addHeader(header);
        }

        // View type 0 and the header's type share the same divider drawable.
        VerticalItemDecoration.Builder builder = ItemDecorations.vertical(recyclerView.getContext())
                .type(0, R.drawable.divier_bg_album_map);
        if(header != null) {
            builder.type(headerType, R.drawable.divier_bg_album_map);
        }
        recyclerView.addItemDecoration(builder.create());
    }
}
