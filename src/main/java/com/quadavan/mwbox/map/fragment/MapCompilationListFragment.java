/*
 * Shows the maps inside one album, passed in as the "albumItem" argument. Setup runs in three
 * parts. The view setup colours the page and sets up the title bar. The adapter setup adds a
 * detail header built from the same album and gives that header the row divider. The data loader
 * pages through the album's maps with the album id. When "albumItem" is null, the page gets no
 * background colour, no title, no header and no data.
 */
package com.quadavan.mwbox.map.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.github.priratix.recycleritemdecoration.VerticalItemDecoration;
import com.quadavan.library.BaseListFragment;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.map.provider.MapAlbumListProvider;
import com.quadavan.mwbox.map.response.HotAlbumItem;
import com.quadavan.mwbox.map.response.MapInAlbumResponse;
import com.quadavan.mwbox.map.view.MapAlbumDetailHeader;
import com.quadavan.mwbox.map.view.MapAlbumDetailHeader_;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * 地图集合
 */
@EFragment(R.layout.map_compilation_fragment)
public class MapCompilationListFragment extends BaseListFragment{

    @Bean
    MApiService mApiService;

    @ViewById
    LinearLayout root;

    @ViewById
    ImageView back;

    @ViewById
    TextView title, right;

    /**
     * Supplies the background colour, the title, the header contents and the id used in every data
     * request.
     */
    @FragmentArg
    HotAlbumItem albumItem;

    /**
     * Stays null unless onAdapter built it, which happens only when "albumItem" is present.
     */
    MapAlbumDetailHeader header;

    /**
     * The view type that WrapAdapter returned for the header. It stays -1 when no header was
     * added.
     */
    int headerType = -1;


    @AfterViews
    void onAfterViews(){
        if (albumItem != null) {
            // An album colour of "6b5934" becomes "#6b5934" before parsing, because
            // Color.parseColor needs the leading '#' (#RRGGBB or #AARRGGBB).
            if (!TextUtils.isEmpty(albumItem.color)) {
                String color = albumItem.color;
                if(!color.startsWith("#")){
                    color = "#" + color;
                }
                root.setBackgroundColor(Color.parseColor(color));
            } else {
                // Fallback colour for albums with an empty colour string, given as an opaque ARGB
                // int.
                root.setBackgroundColor(0xff6b5934);
            }
        }

        back.setImageResource(R.mipmap.navigationbar_back);

        if(albumItem != null && !StringUtils.isEmpty(albumItem.name)){
            title.setText(albumItem.name);
        }
        title.setTextColor(getResources().getColor(R.color.white));
        // The title bar's right-hand view is not used on this screen.
        right.setVisibility(View.GONE);
    }

    @Override
    protected void onLoadData(String morePage) {
        if (albumItem != null) {
            // Requests 20 maps per page of this album. With no album, no request is made.
            addSubscription(((MApi) mApiService.getApi()).getMapsInAlbum(albumItem.id, morePage, 20).subscribe(new ResponseSubscriber()));
        }
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
        multiTypeAdapter.register(MapInAlbumResponse.class, new MapAlbumListProvider());
    }

    @Override
    protected void onAdapter(WrapAdapter wrapAdapter) {
        super.onAdapter(wrapAdapter);
        if (albumItem != null) {
            // The header gets the same album data as the title bar.
            header = MapAlbumDetailHeader_.build(recyclerView.getContext());
            header.setData(albumItem);
            headerType = wrapAdapter.addHeader(header);
        }
        VerticalItemDecoration.Builder builder = ItemDecorations.vertical(recyclerView.getContext())
                .type(0, R.drawable.divier_bg_album_map);
        if (header != null) {
            // The header's view type gets the same divider as the normal rows (type 0). That is
            // why "headerType" must be captured from addHeader before the decoration is built.
            builder.type(headerType, R.drawable.divier_bg_album_map);
        }
        recyclerView.addItemDecoration(builder.create());
    }

    @Click
    void back(){
        // Closes the hosting activity rather than popping the fragment.
        getActivity().finish();
    }
}
