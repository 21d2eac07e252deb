/*
 * Shows a paged list of albums whose kind is picked by the "type" fragment argument. The value of
 * "type" is used twice: it is handed to the row provider, and it picks which album API call
 * fetches each page.
 */
package com.quadavan.mwbox.map.fragment;

import android.support.v7.widget.RecyclerView;

import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.quadavan.library.BaseListFragment;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.map.provider.MapAlbumProvider;
import com.quadavan.mwbox.map.response.HotAlbumItem;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * 地图集合
 */
@EFragment(R.layout.base_list)
public class MapCompilationFragment extends BaseListFragment{

    @Bean
    MApiService mApiService;

    /**
     * Allowed values are 1 for albums, 2 for news albums and 3 for video albums. It defaults to 1,
     * and any other value loads nothing.
     */
    @FragmentArg
    int type = 1;

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(ItemDecorations.vertical(recyclerView.getContext())
                .type(0, R.drawable.divier_bg_1)
                .first(R.drawable.divier_bg_1)
                .create());
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
        MapAlbumProvider albumProvider = new MapAlbumProvider();
        // The provider is given the type before it is registered, so every HotAlbumItem row it
        // binds knows which album kind it shows.
        albumProvider.type = type;
        multiTypeAdapter.register(HotAlbumItem.class, albumProvider);
    }

    @Override
    protected void onLoadData(String morePage) {
        // Each branch asks for 20 items from the page token "morePage". The results go through the
        // base class's ResponseSubscriber, and the subscription is tracked with addSubscription.
        if(type == 1){
            addSubscription(((MApi)mApiService.getApi()).getAlbums(morePage, 20).subscribe(new ResponseSubscriber()));
        }else if(type == 2){
            addSubscription(((MApi)mApiService.getApi()).getNewsAlbums(morePage, 20).subscribe(new ResponseSubscriber()));
        }else if(type == 3){
            addSubscription(((MApi)mApiService.getApi()).getVideoAlbums(morePage, 20).subscribe(new ResponseSubscriber()));
        }
    }
}
