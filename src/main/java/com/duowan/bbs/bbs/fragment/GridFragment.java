/*
 * Shows ForumItem entries in a three-column vertical grid and keeps each entry's is_attention flag
 * in step with ForumFollowEvent. setItems copies into the list the adapter wraps, so new data
 * shows after notifyDataSetChanged.
 */
package com.duowan.bbs.bbs.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.ForumItem;
import com.duowan.bbs.bbs.binder.GridItemViewBinder;
import com.duowan.bbs.bbs.event.ForumFollowEvent;
import com.duowan.bbs.common.base.ApiService;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 板块列表 Grid
 */
@EFragment(R.layout.bbs_grid_fragment)
public class GridFragment extends BaseFragment {

    @Bean
    ApiService apiService;
    @ViewById
    RecyclerView recyclerView;
    private List<ForumItem> items = new ArrayList<>();

    /**
     * Can run before the views exist: the list is still filled, and the adapter made later in
     * onAfterViews wraps this same list.
     */
    public void setItems(List<ForumItem> items) {
        this.items.clear();
        this.items.addAll(items);
        if (this.recyclerView != null && this.recyclerView.getAdapter() != null) {
            this.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @AfterViews
    void onAfterViews() {
        this.recyclerView.setPadding(UIUtils.dip2px(15), UIUtils.dip2px(10), UIUtils.dip2px(15), 0);
        this.recyclerView.setClipToPadding(false);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(manager);
        MultiTypeAdapter adapter = new MultiTypeAdapter(items);
        adapter.register(ForumItem.class, new GridItemViewBinder(null));
        this.recyclerView.setAdapter(adapter);
    }

    /**
     * With greenrobot EventBus naming this runs on the main thread once the fragment is
     * registered. Every item with the event's fid gets its follow value, with a redraw per match.
     */
    public void onEventMainThread(ForumFollowEvent event) {
        for (ForumItem forumItem : items) {
            if (forumItem.fid == event.fid) {
                forumItem.is_attention = event.follow;
                this.recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }
}
