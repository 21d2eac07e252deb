/*
 * Shows the downloader's default save folder and a radio choice. The choice is saved in shared
 * preferences under checkId each time it changes and restored when the screen opens.
 */
package com.quadavan.mwbox.download;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.mwbox.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.download_setting_activity)
public class DownloadSettingActivity extends BaseActivity {

    private static final String CHECK_ID = "checkId";
    @ViewById
    TextView title;
    @ViewById
    TextView urlTv;
    @ViewById
    RadioGroup radioGroup;

    @AfterViews
    void onAfterViews(){
        title.setText("下载设置");
        urlTv.setText(FileDownloadUtils.getDefaultSaveRootPath());

        // The saved value is the checked button's view id. 0, which is the default when nothing is
        // saved, or any negative value selects gqRb.
        int checkId = SharedPrefUtils.get(CHECK_ID,0);
        if(checkId <= 0){
            radioGroup.check(R.id.gqRb);
        }else{
            radioGroup.check(checkId);
        }
        // The listener is attached after the restore, so restoring the choice does not write it
        // back.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPrefUtils.put(CHECK_ID,checkedId);
            }
        });
    }

    @Click
    void back(){
        finish();
    }
}
