/*
 * Tools tab showing two four-column grids: recyclerView holds the logged-in user's favorite tools
 * and recyclerView1 holds every tool. A server request stores its response data in favorTools or
 * allTools, and the update methods then clear and refill the list that each grid's adapter wraps.
 * Favorites are only requested when logged in, and otherwise a login prompt replaces them. Login
 * changes and tool updates run that request again.
 */
package com.duowan.bbs.tool;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.common.BBSApi;
import com.duowan.bbs.common.base.WanHeBaseResponseSubscriber;
import com.duowan.bbs.common.base.WanheApi;
import com.duowan.bbs.common.base.WanheApiService;
import com.duowan.bbs.login.event.LoginUserChangedEvent;
import com.duowan.bbs.tool.db.ToolRsp;
import com.duowan.bbs.tool.db.ToolRsp.ToolInfo;
import com.duowan.bbs.tool.event.UpdateToolEvent;
import com.duowan.bbs.tool.provider.ToolItemProvider;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "tool_fragment")
public class ToolFragment extends BaseFragment {
    @ViewById
    RecyclerView recyclerView1;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    LinearLayout empty;
    @ViewById
    LinearLayout empty1;
    @ViewById
    TextView login;
    @Bean
    WanheApiService apiService;

    private MultiTypeAdapter allToolAdapter;
    private ArrayList<ToolInfo> allTools;
    /**
     * allItems and favorItems are the very lists the adapters hold, so they are refilled in place
     * rather than reassigned.
     */
    private List<ToolInfo> allItems = new ArrayList<>();

    private MultiTypeAdapter favorToolAdapter;
    private ArrayList<ToolInfo> favorTools;
    private List<ToolInfo> favorItems = new ArrayList<>();

    @AfterViews
    void init() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        favorToolAdapter = new MultiTypeAdapter(favorItems);
        favorToolAdapter.register(ToolInfo.class, new ToolItemProvider());
        WrapAdapter wrapAdapter = new WrapAdapter(favorToolAdapter);
        recyclerView.setAdapter(wrapAdapter);


        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(getContext(), 4, OrientationHelper.VERTICAL, false);
        recyclerView1.setLayoutManager(gridLayoutManager1);
        allToolAdapter = new MultiTypeAdapter(allItems);
        allToolAdapter.register(ToolInfo.class, new ToolItemProvider());
        WrapAdapter wrapAdapter1 = new WrapAdapter(allToolAdapter);
        recyclerView1.setAdapter(wrapAdapter1);
        // Both requests start only after the adapters exist, since their callbacks call
        // notifyDataSetChanged on them.
        getToolAll();
        getFavoritesTool();
    }

    private void getToolAll() {
        addSubscription(((WanheApi) apiService.getApi()).getToolAll()
                .subscribe(new WanHeBaseResponseSubscriber<ToolRsp>() {
                    @Override
                    public void onEnd() {
                        // The empty state is shown only when no response has stored a list yet.
                        // Once allTools is set, a later ending leaves the grid as it is.
                        if (allTools == null) {
                            updateAllView();
                        }
                    }

                    @Override
                    public void onDataResponse(ToolRsp rsp) {
                        allTools = rsp.data;
                        updateAllView();
                    }
                }));
    }

    private void getFavoritesTool() {
        if (BBSApi.isLogin()) {
            login.setVisibility(View.GONE);
            // APP_UID goes through Integer.parseInt, which throws NumberFormatException unless it
            // is a decimal int.
            addSubscription(((WanheApi) apiService.getApi()).getFavoritesTool(Integer.parseInt(BaseApplication.APP_UID))
                    .subscribe(new WanHeBaseResponseSubscriber<ToolRsp>() {
                        @Override
                        public void onEnd() {
                            // Same rule as for all tools. If an earlier fetch stored, say, three
                            // favorites and a refetch yields nothing, favorTools stays non-null
                            // and the three remain shown.
                            if (favorTools == null) {
                                updateFavorView();
                            }
                        }

                        @Override
                        public void onDataResponse(ToolRsp rsp) {
                            favorTools = rsp.data;
                            updateFavorView();
                        }
                    }));
        } else {
            // When logged out, both the favorites grid and its empty view are hidden, so only the
            // login prompt shows.
            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
        }
    }

    private void updateFavorView() {
        // A null or empty list, such as a response with no data, shows the empty view instead of
        // the grid.
        if (favorTools != null && favorTools.size() > 0) {
            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            favorItems.clear();
            favorItems.addAll(favorTools);
            favorToolAdapter.notifyDataSetChanged();
        } else {
            empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void updateAllView() {
        if (allTools != null && allTools.size() > 0) {
            empty1.setVisibility(View.GONE);
            recyclerView1.setVisibility(View.VISIBLE);
            allItems.clear();
            allItems.addAll(allTools);
            allToolAdapter.notifyDataSetChanged();
        } else {
            empty1.setVisibility(View.VISIBLE);
            recyclerView1.setVisibility(View.GONE);
        }
    }

    @Click
    void login() {
        BBSApi.toLogin(getActivity());
    }

    /**
     * Runs the favorites request again, so logging in loads them and logging out switches to the
     * login prompt.
     */
    public void onEventMainThread(LoginUserChangedEvent event) {
        getFavoritesTool();
    }

    /**
     * A tool update reloads only the favorites, not the full list.
     */
    public void onEventMainThread(UpdateToolEvent event) {
        getFavoritesTool();
    }
}
