/*
 * Shows the picture paths in picList as a three-column grid and lets the user preview, add and
 * delete them, up to MAX_PIC pictures. picList is the one list shared by the adapter, the preview,
 * delete and upload. Each add or delete is followed by doRefresh and an UpdatePicEvent carrying
 * that same list. The right button toggles edit mode, and updateState applies edit, select-all or
 * delete to the grid rows while updateCountView keeps the selected-count label in step. New paths
 * come back from the picture picker through onActivityResult.
 */
package com.quadavan.mwbox.map.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.BitmapUtil;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.CommentApi;
import com.quadavan.mwbox.comment.db.local.MutilPic;
import com.quadavan.mwbox.gallery.BoxMomentPostPhotoMultSelectActivity;
import com.quadavan.mwbox.gallery.UpdatePicEvent;
import com.quadavan.mwbox.map.provider.MapPicSelectProvider;
import com.quadavan.mwbox.video.view.DividerGridItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.map_pic_select_fragment)
public class MapPicSelectFragment extends BaseListFragment {

    /**
     * Picture paths passed in as a fragment argument. The list may be null, which updateUploadView
     * and uploadTv allow for, and rows address items by their position in it.
     */
    @FragmentArg
    public ArrayList<String> picList;

    @ViewById
    FrameLayout normalFl;
    @ViewById
    LinearLayout editLl;
    @ViewById
    TextView title;
    @ViewById
    TextView right;
    @ViewById
    TextView selectTv;
    @ViewById
    TextView allSelect;
    @ViewById
    TextView uploadTv;
    /**
     * isEdit tracks edit mode for the right button, and isCheck tracks the select-all toggle,
     * which flips on each click.
     */
    private boolean isEdit;
    private boolean isCheck;
    /**
     * While this is false, checkbox changes recount the selection. updateState and delete both set
     * it back to false.
     */
    private boolean isInit;

    @AfterViews
    void onAfterViews() {
        title.setText("上传图片");
        right.setText("编辑");
        // The list comes from picList alone, so pull-to-refresh is turned off.
        mRefreshLayout.setEnabled(false);
        updateUploadView();
    }

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        //设置滚动方向
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // The 8dp left padding and the 8dp divider decoration space out the three columns.
        recyclerView.setPadding(UIUtils.dip2px(8), 0, 0, 0);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(UIUtils.dip2px(8)));
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        adapter.register(String.class, new MapPicSelectProvider(new MapPicSelectProvider.OnPicSelectListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isInit) updateCountView();
            }

            @Override
            public void onClick(int postion) {
                // Opens the preview at the tapped position within the whole picList.
                CommentApi.getInstance().openNotePic(getContext(), new MutilPic(picList, postion), false, false, false);
            }
        }));
    }

    @Override
    protected void onLoadData(String morePage) {
        // Wraps picList itself as a single page with no next page, so no request is made. The
        // upload label is then updated with the new size.
        ResponseItems items = new ResponseItems() {
            @Override
            public List getItems() {
                return picList;
            }

            @Override
            public boolean hasMore() {
                return false;
            }

            @Override
            public String getMorePage() {
                return null;
            }
        };
        refreshComplete(items);
        updateUploadView();
    }

    private void updateUploadView() {
        if (uploadTv != null)
            uploadTv.setText(String.format("上传(%d/%d)", picList != null ? picList.size() : 0, MAX_PIC));
    }

    /**
     * Counts the checked rows among the child views the layout manager currently holds, writes the
     * count to selectTv and returns it. Rows that are not attached are not counted.
     */
    private int updateCountView() {
        int count = 0;
        int len = recyclerView.getLayoutManager().getChildCount();
        for (int i = 0; i < len; i++) {
            View v = recyclerView.getLayoutManager().getChildAt(i);
            RecyclerView.ViewHolder vh = recyclerView.findContainingViewHolder(v);
            if (vh instanceof MapPicSelectProvider.ViewHolder) {
                MapPicSelectProvider.ViewHolder pic = (MapPicSelectProvider.ViewHolder) vh;
                if (pic.isChecked())
                    count++;
            }
        }
        updateSelectCount(count);
        return count;
    }

    public void updateSelectCount(int count) {
        selectTv.setText("已选择" + count + "个目标");
    }

    private final int EDIT_VISIABLE = 0;
    private final int EDIT_GONE = 1;
    private final int EDIT_DELETE = 2;
    private final int EDIT_ALL_SELECT = 3;
    private final int EDIT_ALL_UNSELECT = 4;

    /**
     * Applies one action to each attached grid row: show or hide the edit controls, select or
     * unselect the row, or collect the unchecked paths for deletion.
     */
    private void updateState(int type) {
        int len = recyclerView.getLayoutManager().getChildCount();
        ArrayList<String> nList = new ArrayList<String>();
        for (int i = 0; i < len; i++) {
            View v = recyclerView.getLayoutManager().getChildAt(i);
            RecyclerView.ViewHolder vh = recyclerView.findContainingViewHolder(v);
            if (vh instanceof MapPicSelectProvider.ViewHolder) {
                MapPicSelectProvider.ViewHolder pic = (MapPicSelectProvider.ViewHolder) vh;
                switch (type) {
                    case EDIT_VISIABLE:
                        pic.updateEditView(true);
                        break;
                    case EDIT_GONE:
                        pic.updateEditView(false);
                        break;
                    case EDIT_DELETE:
                        if (!pic.isChecked()) {
                            // pic.postion indexes picList, so the kept paths stay in their
                            // original order.
                            nList.add(picList.get(pic.postion));
                        }
                        break;
                    case EDIT_ALL_SELECT:
                        // Because i starts at 0, select-all leaves the first attached row as it
                        // was.
                        if (i != 0)
                            pic.selectItem(true);
                        break;
                    case EDIT_ALL_UNSELECT:
                        pic.selectItem(false);
                        break;
                }
            }
        }
        if (type == EDIT_DELETE) {
            // The list object is emptied and refilled with nList, so the same object keeps the
            // remaining paths.
            picList.clear();
            picList.addAll(nList);
            doRefresh();
            // The selection is gone after the refresh, so the label is reset to zero and listeners
            // receive the shortened list.
            updateSelectCount(0);
            EventBus.getDefault().post(new UpdatePicEvent(picList));
        } else if (type == EDIT_ALL_SELECT || type == EDIT_ALL_UNSELECT) {
            // Recounts after select-all or unselect-all so that selectTv matches the rows.
            updateCountView();
        }
        isInit = false;
    }

    @Click
    void delete() {
        int count = updateCountView();
        // Refuses an empty selection, and refuses any delete that would leave no picture. For
        // example, with three paths all checked, count equals size and the toast asks for at least
        // one picture. Only a confirmed dialog runs the delete.
        if (count <= 0) {
            isInit = false;
            ToastUtils.showToast("请选择你要删除的项");
        } else if (picList != null && (picList.size() <= 1 || count == picList.size())) {
            ToastUtils.showToast("至少需要一张地图图片");
        } else {
            MwBoxManager.showMessageDialog(getContext(), "确定要删除选中的项吗？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateState(EDIT_DELETE);
                }
            });
        }
    }

    @Click
    void allSelect() {
        // The button text switches to the opposite action before select-all or unselect-all is
        // applied.
        isCheck = !isCheck;
        if (isCheck) {
            allSelect.setText("取消");
        } else {
            allSelect.setText("全选");
        }
        updateState(isCheck ? EDIT_ALL_SELECT : EDIT_ALL_UNSELECT);
    }

    @Click
    void right() {
        // Edit mode swaps the normal bar for the edit bar and shows or hides the edit controls on
        // each attached row.
        isEdit = !isEdit;
        if (isEdit) {
            right.setText("取消");
            normalFl.setVisibility(View.GONE);
            editLl.setVisibility(View.VISIBLE);
        } else {
            right.setText("编辑");
            normalFl.setVisibility(View.VISIBLE);
            editLl.setVisibility(View.GONE);
        }
        updateState(isEdit ? EDIT_VISIABLE : EDIT_GONE);
    }

    private static final int MAX_PIC = 9;

    @Click
    void uploadTv() {
        // With MAX_PIC (nine) paths already, no picker opens. Otherwise the picker receives the
        // number already chosen, for example 7, under has_selected_num and replies with request
        // code 3.
        if (picList != null && picList.size() >= MAX_PIC) {
            ToastUtils.showToast("最多上传" + MAX_PIC + "张图片");
        } else {
            if (picList == null) picList = new ArrayList<String>();
            Intent intent = new Intent(getActivity(), BoxMomentPostPhotoMultSelectActivity.class);
            intent.putExtra("has_selected_num", picList.size());
            startActivityForResult(intent, 3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Code 3 appends every path from get_photo, and code 4 appends the paths from list
            // except GIFs. Both cases refresh the grid and post the updated list.
            switch (requestCode) {
                case 3:
                    ArrayList<String> mutilList = data.getStringArrayListExtra("get_photo");
                    if (mutilList != null && mutilList.size() > 0) {
                        for (String path : mutilList) {
                            picList.add(path);
                        }
                    }
                    doRefresh();
                    EventBus.getDefault().post(new UpdatePicEvent(picList));
                    break;
                case 4:
                    ArrayList<String> list = data.getStringArrayListExtra("list");
                    if (list != null && list.size() > 0) {
                        for (String path : list) {
                            if (!BitmapUtil.isImgGif(path))
                                picList.add(path);
                        }
                    }
                    doRefresh();
                    EventBus.getDefault().post(new UpdatePicEvent(picList));
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Click
    void back() {
        // Back closes the hosting activity.
        getActivity().finish();
    }

}
