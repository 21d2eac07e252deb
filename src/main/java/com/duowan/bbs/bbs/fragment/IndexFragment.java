/*
 * Loads the forum list when the fragment is first shown and turns it into tabs, one per forum
 * group, each page a GridFragment of that group's forums. The single groups list is shared by
 * reference with the tab adapter and the pager adapter. handleData rebuilds that list in place and
 * then notifies both adapters. A LoginUserChangedEvent fetches the list again through the same
 * path.
 */
package com.duowan.bbs.bbs.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.duowan.bbs.bbs.bean.ForumGroup;
import com.duowan.bbs.bbs.bean.ForumItem;
import com.duowan.bbs.bbs.response.ForumListResponse;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.common.widget.CommonMagicIndicatorAdapter;
import com.duowan.bbs.login.event.LoginUserChangedEvent;
import com.duowan.bbs.search.SearchActivity_;
import com.quadavan.library.BaseLazyFragment;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.widget.StatefulLayout;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import rx.Subscription;

@EFragment(resName = "bbs_index_fragment")
public class IndexFragment extends BaseLazyFragment {

    @ViewById
    StatefulLayout statefulLayout;

    @Bean
    ApiService apiService;

    @ViewById
    MagicIndicator tabLayout;

    @ViewById
    ViewPager viewPager;

    /**
     * Both adapters hold this same list object, so it is cleared and refilled rather than
     * reassigned.
     */
    private List<ForumGroup> groups = new ArrayList<>();

    @AfterViews
    void onAfterViews() {
        // Keeps up to four pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        CommonMagicIndicatorAdapter tabAdapter = new CommonMagicIndicatorAdapter(getChildFragmentManager(), groups, viewPager);
        commonNavigator.setAdapter(tabAdapter);
        tabLayout.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabLayout, viewPager);
    }

    @Override
    protected void onLazyLoad() {
        // The progress state stays until handleData switches to empty or content.
        statefulLayout.showProgress();
        Subscription s = ((Api) apiService.getApi())
                .getForums().subscribe(new BaseResponseDataSubscriber<ForumListResponse>() {
                    @Override
                    public void onDataResponse(HttpResponse<ForumListResponse> response) {
                        handleData(response.Variables.forums);
                    }
                });
        addSubscription(s);
    }

    public void handleData(List<ForumItem> forumList) {
        // Cleared before the check, so an empty or null response also empties the tabs and pages.
        groups.clear();
        if (forumList == null || forumList.isEmpty()) {
            tabLayout.getNavigator().notifyDataSetChanged();
            viewPager.getAdapter().notifyDataSetChanged();
            statefulLayout.showEmpty();
        } else {
            statefulLayout.showContent();
            for (int i = 0; i < forumList.size(); i++) {
                ForumItem item = forumList.get(i);
                // A "group" entry opens a new group. A "forum" entry joins every group seen so far
                // whose fid equals its fup. A forum listed before its group is therefore not
                // attached to it. Entries of any other type are ignored.
                if (item.type.equals("group")) {
                    ForumGroup group = new ForumGroup(item);
                    groups.add(group);
                } else if (item.type.equals("forum")) {
                    for (int j = 0; j < groups.size(); j++) {
                        ForumGroup group = groups.get(j);
                        if (group.fid == item.fup) {
                            group.items.add(item);
                        }
                    }
                }
            }
            // Walks backward so removing index i does not shift entries not yet visited; a group
            // with no forums gets no tab.
            for (int i = groups.size() -1; i >= 0; i--) {
                ForumGroup group = groups.get(i);
                if (group.items.size() == 0) {
                    groups.remove(i);
                }
            }
            tabLayout.getNavigator().notifyDataSetChanged();
            viewPager.getAdapter().notifyDataSetChanged();

            // FragmentPagerAdapter keeps pages it has already created and does not call getItem
            // for them again. Existing child fragments are therefore given the new item lists
            // directly, child i getting group i.
            for (int i = 0; i < getChildFragmentManager().getFragments().size() && i < groups.size(); i++) {
                GridFragment fragment = (GridFragment) getChildFragmentManager().getFragments().get(i);
                fragment.setItems(groups.get(i).items);
            }
        }
    }

    @Click
    void searchTextView() {
        SearchActivity_.intent(this).start();
    }

    /**
     * Refetches the forums after a login change; unlike onLazyLoad it does not show the progress
     * state first.
     */
    public void onEventMainThread(LoginUserChangedEvent event) {
        Subscription s = ((Api) apiService.getApi())
                .getForums().subscribe(new BaseResponseDataSubscriber<ForumListResponse>() {
                    @Override
                    public void onDataResponse(HttpResponse<ForumListResponse> response) {
                        handleData(response.Variables.forums);
                    }
                });
        addSubscription(s);
    }


    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when no fragment exists yet for this position; it reads the group at
            // that index.
            GridFragment fragment = GridFragment_.builder().build();
            fragment.setItems(groups.get(position).items);
            return fragment;
        }

        @Override
        public int getCount() {
            // Page count follows groups, so it changes only after notifyDataSetChanged.
            return groups.size();
        }
    }
}
