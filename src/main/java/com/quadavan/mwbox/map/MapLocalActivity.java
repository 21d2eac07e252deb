/*
 * Hosts one of two fragments in the fragmentContent container, chosen by the type extra.
 * MAP_IMPORT shows import records and hides the right button. Any other value shows local maps and
 * turns the right button into a link to the user's own maps, which needs a login.
 */
package com.quadavan.mwbox.map;

import android.view.View;
import android.widget.TextView;

import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.map.fragment.MapImportFragment_;
import com.quadavan.mwbox.map.fragment.MapLocalFragment_;
import com.quadavan.mwbox.map.response.MapResponse;
import com.quadavan.mwbox.user.UserMapActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_map_local)
public class MapLocalActivity extends BaseActivity {
    /**
     * The one type value handled specially; every other value takes the local-map branch.
     */
    public static final int MAP_IMPORT = 3;
    @Extra
    int type;
    @ViewById
    TextView title, right;

    @Extra
    MapResponse mapResponse;

    @AfterViews
    void onAfterViews() {

        if (type == MAP_IMPORT) {
            title.setText("导入记录");
            right.setVisibility(View.GONE);
            // commitAllowingStateLoss lets the swap go through even after state is saved, at the
            // risk of losing it on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, MapImportFragment_.builder().build()).commitAllowingStateLoss();
        } else {
            title.setText("本地地图");
            right.setText("我的地图");
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, MapLocalFragment_.builder().build()).commitAllowingStateLoss();
        }
    }

    @Click
    void back() {
        this.finish();
    }

    @Click
    void right() {
        // A logged-out user gets a toast and the login screen instead of the map list.
        if (!MwBoxApi.isLogin(this)) {
            ToastUtils.showToast("请先登录");
            MwBoxApi.toLogin(this);
        } else {
            UserMapActivity_.intent(this).start();
        }
    }
}
