/*
 * Hosts SelectPicGalleryFragment in a container. It is started from a fragment under REQUEST_CODE,
 * so the result returns to that fragment's onActivityResult. startForResult packs the images to
 * browse (album_pic), the current selection (selected_pic), the start position and the original
 * flag into extras, which onCreate hands to the fragment as its arguments.
 */
package com.duowan.bbs.selectpic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.duowan.bbs.R;
import com.duowan.bbs.selectpic.bean.ImageItem;
import com.quadavan.library.BaseActivity;

import java.util.ArrayList;

public class SelectPicGalleryActivity extends BaseActivity {
    public static final int REQUEST_CODE = 1003;

    private SelectPicGalleryFragment selectPicGalleryFragment;

    public static void startForResult(Fragment fragment, ArrayList<ImageItem> picList, ArrayList<ImageItem> selectedPicList, int position, boolean originalPic) {
        Intent i = new Intent(fragment.getActivity(), SelectPicGalleryActivity.class);

        Bundle bundle = new Bundle();
        // Null lists are left out of the bundle, while position and original are always written.
        if (picList != null) {
            bundle.putSerializable("album_pic", picList);
        }
        if (selectedPicList != null) {
            bundle.putSerializable("selected_pic", selectedPicList);
        }
        bundle.putInt("position", position);
        bundle.putBoolean("original", originalPic);

        i.putExtras(bundle);

        fragment.startActivityForResult(i, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_pic_gallery);

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up rather than added again.
        if (savedInstanceState != null) {
            selectPicGalleryFragment = (SelectPicGalleryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            selectPicGalleryFragment = SelectPicGalleryFragment.newInstance();

            //将extra传递给fragment
            if (getIntent() != null && getIntent().getExtras() != null) {
                selectPicGalleryFragment.setArguments(getIntent().getExtras());
            }

            //使用fragment容器来显示这个fragment
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, selectPicGalleryFragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Must run before super.onBackPressed, so the cancelled result is in place before the
        // activity closes. SelectPicFragment reads the selected_pic extra of this result as the
        // edited selection.
        selectPicGalleryFragment.setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
