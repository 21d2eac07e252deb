/*
 * Shows the user's maps as three pages in a ViewPager linked to a TabLayout, with one
 * UserMapFragment_ per title and the page position passed as its type. The index extra sets the
 * starting page, and reselecting a tab asks that page's list to refresh.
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
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.user.fragment.UserMapFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.user_activity_map)
public class UserMapActivity extends BaseActivity {
    /**
     * The number of titles sets the page count, and each position 0 to 2 becomes the fragment's
     * type.
     */
    private String[] titles = new String[]{"收藏","投稿","安装"};

    @Extra
    int index;

    @ViewById
    ImageView back;
    @ViewById
    TextView title;
    @ViewById
    TextView right;
    @ViewById
    View lineView;
    @ViewById
    TabLayout tabLayout;
    @ViewById
    ViewPager viewPager1;

    @AfterViews
    void onAfterViews() {
        back.setImageResource(R.mipmap.back);
        title.setText("我的地图");
        right.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);

        viewPager1.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return UserMapFragment_.builder()
                        .type(position)
                        .build();
            }

            @Override
            public int getCount() {
                return (titles != null)? titles.length : 0;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return (titles != null)? titles[position] : "";
            }
        });
        // A limit of count minus one, which is 2 here, keeps all three fragments alive while
        // paging.
        viewPager1.setOffscreenPageLimit(viewPager1.getAdapter().getCount() - 1);
        tabLayout.setupWithViewPager(viewPager1);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {}

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    try {
                        // Assumes that the fragment manager's list order matches the tab
                        // positions. Any failure, such as a bad index or a fragment that is not a
                        // BaseListFragment, is swallowed, and the reselect then does nothing.
                        Fragment fragment = fm.getFragments().get(tab.getPosition());
                        ((BaseListFragment) fragment).doRefresh();
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Opens on the page given by the index extra; for example, 1 opens the second tab.
        viewPager1.setCurrentItem(index);
        StatisticsManager.onEvent(this, "my-maps");
    }

    @Click
    void back() {
        finish();
    }
}
