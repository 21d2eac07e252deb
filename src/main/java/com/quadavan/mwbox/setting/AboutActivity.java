/*
 * Shows the about screen with a fixed title and the installed version. Taps lead to a web page
 * from the official_url resource, to a QQ group card, or close the screen.
 */
package com.quadavan.mwbox.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.PackageUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.WebActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.about_activity)
public class AboutActivity extends BaseActivity {
    @ViewById
    TextView title;
    @ViewById
    TextView versionName;

    @AfterViews
    void onAfterViews() {
        title.setText("关于我们");
        versionName.setText(PackageUtils.getVersion(this));
    }

    @Click
    void officialFl() {
        WebActivity_.intent(this).url(getResources().getString(R.string.official_url)).start();
    }

    @Click
    void qqFl() {
        // The group number comes from the official_qq resource. If no installed app handles the
        // scheme, the exception is caught and the tap does nothing.
        try {
            String url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin="+getResources().getString(R.string.official_qq)+"&card_type=group&source=qrcode";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
    }

    @Click
    void back() {
        finish();
    }
}
