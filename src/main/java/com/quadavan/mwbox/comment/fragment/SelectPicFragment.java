/*
 * Shows a four-column grid of JPEG images from the device media store, loaded 100 at a time and
 * newest first, and lets the user tick up to maxCnt of them. onLoadData queries MediaStore,
 * optionally limited to the folder prefix in dir, which a SelectAblumFolderEvent sets. It wraps
 * each existing file in a SelectPic and hands the page to refreshComplete. PicVP.ViewHolder binds
 * each cell and keeps the item's isSelected flag, its _selectOrder stamp and the shared selectCnt
 * in step, and setSelectDesc shows that count. Submit posts the ticked paths in tick order through
 * EventBus and goes back. The camera button instead posts a single newly captured photo path.
 */
package com.quadavan.mwbox.comment.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.PhotoUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.db.local.MutilPic;
import com.quadavan.mwbox.comment.db.local.SelectPic;
import com.quadavan.mwbox.comment.event.SelectAblumFolderEvent;
import com.quadavan.mwbox.comment.event.SelectPicEvent;
import com.quadavan.mwbox.comment.support.widget.AblumFolderWindow;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.comment_fragment_select_pics)
public class SelectPicFragment extends BaseListFragment {

    @ViewById
    TextView submitTxt;

    @ViewById
    TextView selectCntTxt;

    @FragmentArg
    int maxCnt;

    @ViewById
    TextView titleTxt;

    /**
     * Number of currently ticked pictures, checked against maxCnt on every new tick; only
     * resetData sets it back to 0.
     */
    int selectCnt = 0;

    /**
     * Path prefix used to filter the query; null or empty means images from every folder.
     */
    String dir;

    /**
     * Created in doAfterViews, so it exists before the title can be clicked to show it as a
     * drop-down.
     */
    AblumFolderWindow ablumFolderWindow;

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each cell gets 2dp on every side and the list gets 2dp padding, so gaps between
                // cells (2+2) and at the edges (2+2) are both 4dp.
                int d = UIUtils.dip2px(2);
                outRect.set(d, d, d, d);
            }
        });
        int p = UIUtils.dip2px(2);
        recyclerView.setPadding(p, p, p, p);
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        adapter.register(SelectPic.class, new PicVP());
    }

    @Override
    protected int loadMorePositionOffset() {
        return 8;
    }

    @AfterViews
    void doAfterViews(){
        ablumFolderWindow = new AblumFolderWindow(getContext());
        // Sets the initial state: with selectCnt 0 the submit view is not activated and the count
        // is hidden.
        setSelectDesc();
    }

    @Click
    void titleTxt(View view){
        ablumFolderWindow.showAsDropDown(view);
    }

    @Click
    void submitTxt(){
        final SelectPicEvent event = new SelectPicEvent();

        // Collects only ticked SelectPic entries, skipping any other item type in the list.
        List<SelectPic> mseles = new ArrayList<>();
        for(int i = 0; i < items.size(); i++){
            if(items.get(i) instanceof SelectPic){
                SelectPic pic = (SelectPic) items.get(i);
                if(pic.isSelected){
                    mseles.add(pic);
                }
            }
        }
        // Sorts ascending by the uptime stamp taken when each box was last ticked, so a picture
        // ticked at 1200 ms comes before one ticked at 1500 ms; unticking and reticking moves a
        // picture to the end.
        Collections.sort(mseles, new Comparator<SelectPic>() {
            @Override
            public int compare( SelectPic selectPic, SelectPic t1) {
                return selectPic._selectOrder > t1._selectOrder ? 1 : -1;
            }
        });
        for (SelectPic pic : mseles){
            event.uris.add(pic.pic);
        }
        // Listeners receive the paths first, then the screen is left through the activity's back
        // handling.
        EventBus.getDefault().post(event);
        getActivity().onBackPressed();
    }

    @Click
    void cameraIv(){
        // On grant, opens the camera with request code 2233, which onActivityResult matches; on
        // refusal, shows a toast.
        requestPermission(1, new Runnable() {
                    @Override
                    public void run() {
                        PhotoUtils.openCamera(SelectPicFragment.this.getActivity(), 2233);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("没有访问权限");
                    }
                },
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    /**
     * Only the counter is cleared; the caller follows with setSelectDesc and doRefresh.
     */
    void resetData(){
        selectCnt = 0;
    }

    @Override
    protected void onLoadData(String morePage) {
        // morePage is the page index string produced by getMorePage below; null on the first load
        // means page 0.
        int offet = morePage == null ? 0 : Integer.valueOf(morePage);

        ContentResolver mContentResolver = getContext().getContentResolver();
        Uri mStroageUri = Uri.parse("content://media/external/images/media");
        String[] sProjection = new String[] {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC,
                MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.DATE_ADDED,
        };

        // The sort clause also carries paging, so page 2 becomes "date_added DESC limit 100 offset
        // 200".
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC limit 100 offset " + offet * 100;
        StringBuilder whereStr = new StringBuilder();
        List<String> args = new ArrayList<>();
        // LIKE with dir plus "%" matches every DATA path that starts with dir, including files in
        // its subfolders.
        if(!TextUtils.isEmpty(dir)) {
            String where = MediaStore.Images.ImageColumns.DATA + " like ?";
            if (whereStr.length() > 0) {
                whereStr.append(" and ");
            }
            args.add(dir + "%");
            whereStr.append(where);
        }

        // The MIME clause is always added, so with a folder the selection is "_data like ? and
        // mime_type = ?" and args are [dir%, image/jpeg], in placeholder order.
        String where = MediaStore.Images.ImageColumns.MIME_TYPE + " = ?";
        if (whereStr.length() > 0) {
            whereStr.append(" and ");
        }
        args.add("image/jpeg");
        whereStr.append(where);

        Cursor cursor = MediaStore.Images.Media.query(mContentResolver, mStroageUri, sProjection, whereStr.toString(), args.toArray(new String[args.size()]), sortOrder);

        final List<SelectPic> pisc = new ArrayList<>(offet);
        if(cursor.moveToFirst()){
            do {
                // Index 1 is DATA and index 0 is _ID, following the projection order; rows with an
                // empty path or a missing file are dropped, so a page can hold fewer than 100
                // items.
                String picPath = cursor.getString(1);
                if(!TextUtils.isEmpty(picPath)){
                    File f = new File(picPath);
                    if(f.exists()) {
                        SelectPic pic = new SelectPic(picPath);
                        pic.id = cursor.getLong(0);
                        pisc.add(pic);
                    }
                }
            }while (cursor.moveToNext());
        }
        cursor.close();
        final int f_offset = offet;
        // Paging continues while a page yields at least one picture, so the last load is an empty
        // page; after page 0, the next request is for "1".
        refreshComplete(new ResponseItems() {
            @Override
            public List getItems() {
                return pisc;
            }

            @Override
            public boolean hasMore() {
                return !pisc.isEmpty();
            }

            @Override
            public String getMorePage() {
                return String.valueOf(f_offset + 1);
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the count view's space in the layout when nothing is
     * ticked.
     */
    void setSelectDesc(){
        submitTxt.setActivated(selectCnt > 0);
        if(selectCnt > 0){
            selectCntTxt.setVisibility(View.VISIBLE);
            selectCntTxt.setText(String.valueOf(selectCnt));
        } else {
            selectCntTxt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Item provider that binds SelectPic entries to the comment_item_select_pic cell.
     */
    public class PicVP extends AbsItemViewProvider<SelectPic, PicVP.ViewHolder> {
        @Override
        public int resId() {
            return  R.layout.comment_item_select_pic;
        }
        @Override
        protected ViewHolder newInstance(View rootView) {
            return  new ViewHolder(rootView);
        }
        public class ViewHolder extends AbsViewHolder<SelectPic> {
            public SimpleDraweeView picSdv;

            public CheckBox selectCb;

            /**
             * True while toView sets the checkbox, so the listener ignores state changes made by
             * binding a recycled cell.
             */
            boolean binding;

            public ViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void initView() {
                picSdv = (SimpleDraweeView) findView(R.id.picSdv);
                selectCb = (CheckBox) findView(R.id.selectCb);
                selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Also returns when the new state already matches the item, e.g. when
                        // setChecked(false) below re-enters this listener.
                        if(binding || b == itemValue.isSelected){
                            return;
                        }
                        // With maxCnt 9 and 9 ticked, a tenth tick is undone and the limit is
                        // shown; maxCnt stays 0 if the argument was not given, so then every tick
                        // is undone.
                        if(b && selectCnt >= maxCnt){
                            compoundButton.setChecked(false);
                            ToastUtils.showToast(String.format("最多只能选中%d张", maxCnt));
                        } else {
                            if(b)
                                selectCnt++;
                            else
                                selectCnt--;
                            itemValue.isSelected = b;
                            // Stamp read by the sort in submitTxt; it is also updated on untick,
                            // but unticked items are not submitted.
                            itemValue._selectOrder = SystemClock.uptimeMillis();
                            setSelectDesc();
                        }
                    }
                });

                picSdv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<String> uris = new ArrayList<String>();
                        uris.add(itemValue.pic);
                        new MutilPic(uris, 0);
                    }
                });
            }

            @Override
            public void toView(SelectPic selectPic) {
                // Guarded so restoring a recycled cell's checkbox does not count as a user tick.
                binding = true;
                this.selectCb.setChecked(selectPic.isSelected);
                binding = false;

                // Decodes at most about 240x240 for the thumbnail, and passing the old controller
                // lets Fresco reuse it when the cell is recycled.
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.fromFile(new File(selectPic.pic)))
                        .setResizeOptions(new ResizeOptions(240, 240))
                        .build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setAutoPlayAnimations(false)
                        .setOldController(picSdv.getController())
                        .build();
                picSdv.setController(controller);
            }
        }
    }

    /**
     * Switching folders clears the count and requeries with the new dir prefix, starting from an
     * unticked state.
     */
    public void onEventMainThread(SelectAblumFolderEvent event) {
        dir = event.dir;
        titleTxt.setText(String.valueOf(event.name));
        resetData();
        setSelectDesc();
        doRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a successful result for request code 2233; an empty cameraPath is ignored
        // without a message.
        if (resultCode == Activity.RESULT_OK && requestCode == 2233) {
            if(!TextUtils.isEmpty(PhotoUtils.cameraPath)){
                File file = new File(PhotoUtils.cameraPath);
                if(file.exists() && file.isFile()){
                    // Posts the single captured path instead of the grid selection, then leaves
                    // the screen.
                    EventBus.getDefault().post(new SelectPicEvent(PhotoUtils.cameraPath));
                    getActivity().onBackPressed();
                } else {
                    ToastUtils.showToast("拍照失败");
                }
            }
        }
    }

}
