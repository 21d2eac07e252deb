/*
 * Shows the news list for one tag. Once the views exist it sets the toolbar title, hides the
 * right-hand button and puts a NewsTypeFragment1 built with the tagId extra into fragmentContent.
 * The back button closes the screen. NewsInfoActivity opens it for result 1002.
 */
package com.quadavan.mwbox.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.library.BaseActivity;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.news.fragment.NewsTypeFragment1_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.news_activity_tag)
public class NewsTagActivity extends BaseActivity {

    @Extra
    int tagId;

    @ViewById
    ImageView back;

    @ViewById
    TextView right;

    @ViewById
    TextView title;

    @AfterViews
    void onAfterViews() {
        title.setText("头条");
        right.setVisibility(View.GONE);
        // commitAllowingStateLoss lets the fragment replace run even if the activity state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, NewsTypeFragment1_.builder().id(tagId).build()).commitAllowingStateLoss();
    }

    @Click
    void back() {
        finish();
    }
}
