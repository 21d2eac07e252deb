/*
 * Shows one task's details from the UserRenwuResponse passed in as an intent extra.
 * AndroidAnnotations injects the views and the extra, then calls onAfterViews once the layout is
 * bound. That method loads the task's target URL in an embedded web fragment and fills the name,
 * status label and progress views. The back view closes the screen.
 */
package com.quadavan.mwbox.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.WebFragment_;
import com.duowan.bbs.user.db.UserRenwuResponse;
import com.quadavan.library.BaseActivity;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.user_renwu_info_activity)
public class UserRenwuInfoActivity extends BaseActivity {
    @ViewById
    ImageView back;
    @ViewById
    TextView title;
    @ViewById
    TextView right;
    @ViewById
    TextView name;
    @ViewById
    TextView desc;
    @ViewById
    TextView stateBtn;
    @Extra
    UserRenwuResponse renwuResponse;

    @AfterViews
    void onAfterViews(){
        title.setText("任务详情");
        right.setVisibility(View.GONE);

        // Swaps a new web fragment into the container. Allowing state loss lets the commit run
        // even after the activity state was saved, but the change may then not be restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, WebFragment_.builder()
                        .url(renwuResponse.target_url).build())
                .commitAllowingStateLoss();

        //今日已完成6/8
        desc.setText(String.format("今日已完成%d/%d", MwBoxApplication.getInstance().curValue, MwBoxApplication.getInstance().maxValue));
        stateBtn.setText(renwuResponse.status_name);
        // Status 4 puts the button in its selected state; any other value clears it.
        if(renwuResponse.status == 4){
            stateBtn.setSelected(true);
        }else{
            stateBtn.setSelected(false);
        }
        name.setText(renwuResponse.task_name);

    }

    @Click
    void back(){
        finish();
    }
}
