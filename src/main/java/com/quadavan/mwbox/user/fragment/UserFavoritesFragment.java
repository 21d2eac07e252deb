/*
 * Favorites list that shows saved articles when type is 0 and saved videos for any other type, ten
 * per page. For type 1 the list becomes a two-column vertical grid with 8dp spacing; other types
 * keep the base class's layout. Both item classes are registered whatever the type, so either
 * response can be rendered.
 */
package com.quadavan.mwbox.user.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.news.provider.NewsItemProvider;
import com.quadavan.mwbox.news.response.Articles;
import com.quadavan.mwbox.news.response.GetArticlesList;
import com.quadavan.mwbox.video.provider.VideoProvider;
import com.quadavan.mwbox.video.response.GetVideoList;
import com.quadavan.mwbox.video.response.VideoMainModel;
import com.quadavan.mwbox.video.view.DividerGridItemDecoration;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment(R.layout.base_list)
public class UserFavoritesFragment extends BaseListFragment {

    @FragmentArg
    int type;
    @Bean
    MApiService mApiService;

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        // Only type 1 gets the grid; any other non-zero type still fetches videos but keeps the
        // default layout manager.
        if (type == 1) {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            // Only the left edge gets 8dp of padding, alongside the 8dp gap the grid decoration
            // draws between cells.
            recyclerView.setPadding(UIUtils.dip2px(8.0F), 0,0, 0);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerGridItemDecoration(UIUtils.dip2px(8.0F)));
        }
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        adapter.register(VideoMainModel.class, new VideoProvider());
        adapter.register(Articles.class, new NewsItemProvider(null));
    }

    @Override
    protected void onLoadData(String morePage) {
        // Only null is mapped to "0"; an empty string is passed to the API unchanged.
        if (morePage == null) {
            morePage = "0";
        }
        if (type == 0) {
            // Both callbacks simply delegate to the base ResponseSubscriber, so the inherited
            // response handling applies to either list.
            addSubscription(mApiService.getApi().getArticlesFavors(morePage, 10).subscribe(new ResponseSubscriber<GetArticlesList>() {
                @Override
                public void onDataResponse(GetArticlesList articlesList) {
                    super.onDataResponse(articlesList);
                }
            }));
        } else {
            addSubscription(mApiService.getApi().getVideoFavors(morePage, 10).subscribe(new ResponseSubscriber<GetVideoList>() {
                @Override
                public void onDataResponse(GetVideoList articlesList) {
                    super.onDataResponse(articlesList);
                }
            }));
        }
    }
}
