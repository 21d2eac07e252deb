/*
 * Displays the user's favorites by placing a UserFavoritesFragment in the container under a fixed
 * title.
 */
package com.duowan.bbs.user;

import com.duowan.bbs.R;
import com.duowan.bbs.user.fragment.UserFavoritesFragment;
import com.quadavan.library.activity.ToolbarBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_user_favorites)
public class UserFavoritesActivity extends ToolbarBaseActivity {
    @AfterViews
    void init() {
        setTitleName("我的收藏");
        // Adds the fragment only when the container is empty, so a fragment restored after
        // recreation is kept instead of being doubled.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, UserFavoritesFragment.newInstance()).commit();
        }
    }
}
