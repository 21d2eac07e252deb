/*
 * Lists the videos of one album tag in a two-column grid, paged through BaseListFragment's
 * onLoadData with the morePage token it supplies. The albumItem argument drives everything: the
 * page background color and title, the tag that is queried, and a full-width header built from it.
 * With albumItem null, the list loads nothing and no header is added. Items are VideoMainModel
 * rows drawn by a VideoProvider flagged isHeji.
 */
package com.quadavan.mwbox.video.fragment;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;
import com.quadavan.mwbox.map.response.HotAlbumItem;
import com.quadavan.mwbox.video.provider.VideoProvider;
import com.quadavan.mwbox.video.response.VideoMainModel;
import com.quadavan.mwbox.video.view.VideoAlbumDetailHeader;
import com.quadavan.mwbox.video.view.VideoAlbumDetailHeader_;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.map_compilation_fragment)
public class VideoCompilationListFragment extends BaseListFragment {

    @Bean
    MApiService mApiService;
    @FragmentArg
    HotAlbumItem albumItem;
    VideoAlbumDetailHeader header;
    @ViewById
    ImageView back;
    @ViewById
    TextView title;
    @ViewById
    TextView right;
    @ViewById
    LinearLayout root;

    /**
     * Holds the view type returned by adapter.addHeader; it stays -1 while no header has been
     * added.
     */
    int headerType = -1;


    @AfterViews
    void onAfterViews() {
        if (albumItem != null) {
            if (!TextUtils.isEmpty(albumItem.color)) {
                String color = albumItem.color;
                // Accepts hex with or without the leading hash, so "ff3366" becomes "#ff3366"
                // before Color.parseColor reads it.
                if (!color.startsWith("#")) color = "#" + color;
                root.setBackgroundColor(Color.parseColor(color));
            } else {
                // Fallback when the album has no color: a fixed packed ARGB int.
                root.setBackgroundColor(-9742028);
            }
        }

        back.setImageResource(R.mipmap.navigationbar_back);
        if (albumItem != null) title.setText(albumItem.name);
        title.setTextColor(getResources().getColor(R.color.white));
        right.setVisibility(View.GONE);
    }

    @Click
    void back() {
        getActivity().finish();
    }

    @Override
    protected void onLoadData(String morePage) {
        // Pages are requested by the album's tagId, and the morePage token from the base class is
        // passed through unchanged.
        if (albumItem != null)
            ((MApi) mApiService.getApi()).getVideoByTagId(albumItem.tagId, 8, morePage)
                    .subscribe(new ResponseSubscriber());
    }

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // With two spans, a type-0 item fills one column, so two sit side by side, while any other
        // type takes both columns; while no adapter is set, every position reports 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // items of view type 0 take one column, headers span the whole row
                return recyclerView.getAdapter() == null
                        || recyclerView.getAdapter().getItemViewType(position) == 0 ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter mAdapter) {
        VideoProvider map = new VideoProvider();
        map.isHeji = true;
        mAdapter.register(VideoMainModel.class, map);
    }

    @Override
    protected void onAdapter(WrapAdapter adapter) {
        super.onAdapter(adapter);
        if (albumItem != null) {
            // Built from the RecyclerView's context and filled from albumItem before it is added
            // as a header.
            header = VideoAlbumDetailHeader_.build(recyclerView.getContext());
            header.setData(albumItem);
            headerType = adapter.addHeader(header);
        }
    }
}
