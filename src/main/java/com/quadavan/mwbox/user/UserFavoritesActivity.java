/*
 * Shows the user's favorites as two tabs, articles and videos, each backed by a
 * UserFavoritesFragment whose type is the tab position. The index extra picks the first tab shown.
 * Tapping a tab that is already selected asks its fragment to refresh. The right header button
 * opens the map favorites screen.
 */
package com.quadavan.mwbox.user;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.library.BaseActivity;
import com.quadavan.library.BaseListFragment;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.user.fragment.UserFavoritesFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.user_activity_favorites)
public class UserFavoritesActivity extends BaseActivity {

    @ViewById
    ImageView back;
    @ViewById
    TextView title;
    @ViewById
    TextView right;
    @ViewById
    TabLayout tabLayout;
    @ViewById
    ViewPager viewPager1;

    /**
     * The starting tab position: 0 for articles, 1 for videos.
     */
    @Extra
    int index;

    @ViewById
    View lineView;

    private String titles[] = {"文章", "视频"};

    @AfterViews
    void onAfterViews(){
        title.setText("我的收藏");
        right.setText("地图收藏");
        lineView.setVisibility(View.GONE);
        viewPager1.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // The position becomes the fragment type, so the articles tab gets type 0 and the
                // videos tab gets type 1.
                return UserFavoritesFragment_.builder().type(position).build();
            }

            @Override
            public int getCount() {
                return titles == null ? 0 : titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles == null ? "" : titles[position];
            }
        });
        // With two titles the limit is 1, which keeps both pages alive so that neither reloads
        // when the user switches tabs.
        viewPager1.setOffscreenPageLimit(viewPager1.getAdapter().getCount() - 1);
        tabLayout.setupWithViewPager(viewPager1);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                FragmentManager fm = getSupportFragmentManager();
                if(fm != null) {
                    try {
                        // Finds the fragment by tab position in the manager's fragment list. If
                        // that item is missing or is not a BaseListFragment, the catch drops the
                        // exception and no refresh happens.
                        Fragment f = fm.getFragments().get(tab.getPosition());
                        ((BaseListFragment)f).doRefresh(true);
                    } catch (Exception e) {

                    }
                }
            }
        });
        // Runs after setupWithViewPager, so the tab row follows the page chosen by the index
        // extra.
        viewPager1.setCurrentItem(index);
    }

    @Click
    void back(){
        finish();
    }

    @Click
    void right() {
        // 地图收藏
        UserMapActivity_.intent(this).index(0).start();
    }

}
