/*
 * Hosts SelectPicFragment, the image picker, in a container and is started for a result under
 * REQUEST_CODE. startForResult can pass a list of images already chosen as the selected_pic extra,
 * which onCreate hands to the fragment as its arguments; the presence of that key turns on
 * multiple choice. On recreation the restored fragment is looked up instead of a new one being
 * added, and OK results for REQUEST_CODE are forwarded to it.
 */
package com.duowan.bbs.selectpic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;
import com.duowan.bbs.selectpic.bean.ImageItem;
import com.quadavan.library.BaseActivity;

import java.util.ArrayList;

public class SelectPicActivity extends BaseActivity {
    /**
     * Same value, 1001, as SelectPicFragment.TAKE_PICTURE_REQUEST_CODE, so a result forwarded
     * under it is handled by the fragment as a camera result.
     */
    public static final int REQUEST_CODE = 1001;
    private SelectPicFragment selectPicFragment;

    /**
     * context must be an Activity, because it is cast to one to start the picker. A null list
     * leaves the intent without extras, which puts the fragment in single-choice mode.
     */
    public static void startForResult(Context context, ArrayList<ImageItem> selectedPicList) {
        Intent i = new Intent(context, SelectPicActivity.class);

        if (selectedPicList != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("selected_pic", selectedPicList);
            i.putExtras(bundle);
        }

        ((Activity) context).startActivityForResult(i, REQUEST_CODE);
    }

    /**
     * Starts without extras, so the fragment runs in single-choice mode.
     */
    public static void startForResult(Activity activity) {
        Intent i = new Intent(activity, SelectPicActivity.class);
        activity.startActivityForResult(i, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_pic);

        // After recreation the fragment manager has already restored the fragment, so adding
        // another would put a second copy in the container.
        if (savedInstanceState != null) {
            selectPicFragment = (SelectPicFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            selectPicFragment = SelectPicFragment.newInstance();

            //将extra传递给fragment
            if (getIntent() != null && getIntent().getExtras() != null) {
                selectPicFragment.setArguments(getIntent().getExtras());
            }

            //使用fragment容器来显示这个fragment
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, selectPicFragment)
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK under REQUEST_CODE is forwarded; cancelled results are not passed on.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE) {
                selectPicFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
