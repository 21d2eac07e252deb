/*
 * Shows the download screen. On layout it totals the bytes under the downloader's default save
 * folder, shows used and free space, and puts the download list fragment into fragmentContent. The
 * title bar's right button toggles an edit mode that swaps normalFl for editFl. The edit-mode
 * buttons post DownloadEdiEvent codes on the default EventBus for subscribers to act on: 0
 * entering edit, 1 leaving edit, 2 delete, 3 select all, 4 clear the selection.
 */
package com.quadavan.mwbox.download;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.download.event.DownloadEdiEvent;
import com.quadavan.mwbox.download.fragment.DownloadFragment_;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.download_activity)
public class DownloadActivity extends BaseActivity {

    @ViewById
    TextView mDiskUsed;
    @ViewById
    TextView mDiskFree;

    @Extra
    int index = 1;

    @ViewById
    TextView title,right,selectTv,allSelect;
    @ViewById
    FrameLayout normalFl,editFl;


    /**
     * Running byte total filled by getDirSize. It is not reset between calls, so each call adds to
     * the previous total.
     */
    long size = 0;


    /**
     * Edit and select-all state. Each click flips one of them, and the event code posted follows
     * the new value.
     */
    private boolean isEdit = false;
    private boolean isCheck = false;

    @AfterViews
    void onAfterViews(){


        title.setText("视频下载");
        right.setText("编辑");
        // An exception while reading the folder or the free space leaves both labels unset, but
        // the fragment below is still attached.
        try{
            getDirSize(new File(FileDownloadUtils.getDefaultSaveRootPath()));
            mDiskUsed.setText("已用空间："+StringUtils.getSizeDesc(size));
            mDiskFree.setText("剩余空间："+StringUtils.getSizeDesc(FileDownloadUtils.getFreeSpaceBytes(FileDownloadUtils.getDefaultSaveRootPath())));
        }catch (Exception e){

        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, DownloadFragment_.builder().build()).commitAllowingStateLoss();
    }

    public void updateSelectCount(int count){
        selectTv.setText("已选择"+count+"个目标");
    }

    /**
     * Walks the tree depth first and adds each regular file's length to the size field. The
     * returned value is that field, not a per-call subtotal: a folder holding 100 and 200 byte
     * files adds 300, and a missing path adds nothing.
     */
    private long getDirSize(File file) {
        //判断文件是否存在
        if (file.exists()) {
            //如果是文件夹就递归
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                double childrenSize = 0;
                for (File file1 : files) {
                    childrenSize+=getDirSize(file1);
                }
            } else {
                size+=file.length();
            }
        }
        return size;
    }

    @Click
    void downloadSetting(){
        DownloadSettingActivity_.intent(this).start();
    }

    @Click
    void right(){
        isEdit = !isEdit;
        if(isEdit){
            right.setText("取消");
            normalFl.setVisibility(View.GONE);
            editFl.setVisibility(View.VISIBLE);
        }else{
            right.setText("编辑");
            normalFl.setVisibility(View.VISIBLE);
            editFl.setVisibility(View.GONE);
        }
        // The code is sent after the layouts swap: 0 when edit mode is now on, 1 when it is now
        // off.
        EventBus.getDefault().post(new DownloadEdiEvent( isEdit == true ? 0 : 1));
    }


    @Click
    void delete(){
        EventBus.getDefault().post(new DownloadEdiEvent(2));
    }
    @Click
    void allSelect(){
        isCheck = !isCheck;
        if(isCheck){
            allSelect.setText("取消");
        }else {
            allSelect.setText("全选");
        }
        EventBus.getDefault().post(new DownloadEdiEvent( isCheck == true ? 3 : 4));
    }

    @Click
    void back(){
        finish();
    }
}
