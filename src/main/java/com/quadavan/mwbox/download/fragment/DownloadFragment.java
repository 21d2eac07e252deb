/*
 * Shows downloaded videos in a two-column grid and keeps the rows in step with download progress
 * and edit commands that arrive as events. onLoadData fetches the whole list from DownloadManager
 * as one page. A DownloadEvent updates the visible row whose id matches. A DownloadEdiEvent goes
 * through updateState, which applies edit, select or delete to every attached holder. The isInit
 * flag is shared by these paths: while it is set, row checkbox changes do not call
 * updateCountView, so batch updates recount once at the end. Counts are sent to the host by
 * casting it to DownloadActivity, so the fragment needs that activity.
 */
package com.quadavan.mwbox.download.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.download.DownloadActivity;
import com.quadavan.mwbox.download.DownloadManager;
import com.quadavan.mwbox.download.DownloadModel;
import com.quadavan.mwbox.download.event.DownloadEdiEvent;
import com.quadavan.mwbox.download.event.DownloadEvent;
import com.quadavan.mwbox.user.event.RefreshEvent;
import com.quadavan.mwbox.video.provider.VideoDownloadProvider;
import com.quadavan.mwbox.video.view.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.base_list)
public class DownloadFragment extends BaseListFragment{
    /**
     * True while an edit command is being applied, so that checkbox changes caused by the batch do
     * not recount row by row.
     */
    private boolean isInit = false;
    /**
     * Passed to getDownlaodVideos on every load. It starts false, becomes true after the first
     * confirmed delete and is never reset here.
     */
    private boolean isCheckBox = false;
    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        // Two columns stacked vertically. The 8dp left padding pairs with the 8dp grid divider
        // added below.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setPadding(UIUtils.dip2px(8),0,0,0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(UIUtils.dip2px(8)));
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter recyclerViewTypeAdapter) {
        recyclerViewTypeAdapter.register(DownloadModel.class, new VideoDownloadProvider(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only changes made outside a batch update recount here. Batch paths
                        // recount once themselves, or set the count directly.
                        if(!isInit){
                            updateCountView();
                        }
                    }
                }));
    }

    @Override
    protected void onLoadData(String morePage) {
        // The list is fetched synchronously. hasMore is false and no next page is given, so
        // morePage is ignored and the list never pages.
        final ArrayList<DownloadModel> list = DownloadManager.getImpl().getDownlaodVideos(isCheckBox);
        refreshComplete(new ResponseItems() {
            @Override
            public List getItems() {
                return list;
            }

            @Override
            public boolean hasMore() {
                return false;
            }

            @Override
            public String getMorePage() {
                return null;
            }
        });

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DownloadEvent downloadEvent) {
        // only progress (3) and -3 states update the item views
        if(downloadEvent.state != 3 && downloadEvent.state != -3)return;

        // Only views the layout manager currently has attached are scanned. An event for a row
        // that is not on screen changes nothing.
        int len = recyclerView.getLayoutManager().getChildCount();
        for(int i = 0;i<len;i++){
            RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(recyclerView.getLayoutManager().getChildAt(i));
            if(viewHolder instanceof VideoDownloadProvider.ViewHolder){
                if(downloadEvent.downloadId == ((VideoDownloadProvider.ViewHolder) viewHolder).getValue().getId()){
                    ((VideoDownloadProvider.ViewHolder) viewHolder).updateProgress(downloadEvent.size,downloadEvent.length);
                    // The -3 state also switches the row's download view, on top of the progress
                    // update.
                    if(downloadEvent.state == -3){
                        ((VideoDownloadProvider.ViewHolder) viewHolder).updateDownloadView(true);
                    }
                    // Ids are taken as unique, so scanning stops at the first matching row.
                    break;
                }
            }
        }


    }
    @SuppressWarnings("unused")
    public void onEventMainThread(DownloadEdiEvent downloadEdiEvent) {
        // Set first so that, for non-delete types, the holder changes made in updateState do not
        // each trigger a recount.
        isInit = true;
        if(downloadEdiEvent.type == DownloadEdiEvent.DELETE_TYPE){
            // This count also refreshes the activity's selection display before the user confirms.
            int count = updateCountView();
            if(count<=0){
                isInit = false;
                ToastUtils.showToast("请选择你要删除的项");
            }else {
                // The delete runs only after confirmation. Until then isInit is cleared, so a
                // dismissed dialog leaves item taps counting as before.
                isInit = false;
                MwBoxManager.showMessageDialog(getContext(), "确定要删除选中的项吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // Set again because it was cleared above, so the batch delete cannot
                       // trigger per-row recounts.
                       isInit = true;
                       updateState(downloadEdiEvent);
                    }
                });
            }
        }else {
           updateState(downloadEdiEvent);
        }

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RefreshEvent event) {
        doRefresh();
    }

    private void updateState(DownloadEdiEvent downloadEdiEvent){
        // Same scan of attached children as above. Rows outside the attached views are not touched
        // by any edit type.
        int len = recyclerView.getLayoutManager().getChildCount();
        for(int i = 0;i<len;i++){
            RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(recyclerView.getLayoutManager().getChildAt(i));
            if(viewHolder instanceof VideoDownloadProvider.ViewHolder){
                VideoDownloadProvider.ViewHolder holder =  (VideoDownloadProvider.ViewHolder) viewHolder;
                switch (downloadEdiEvent.type){
                    case DownloadEdiEvent.EDIT_TYPE:
                        holder.updateEditView(true);
                        break;
                    case DownloadEdiEvent.NOMAL_TYPE:
                        holder.updateEditView(false);
                        break;
                    case DownloadEdiEvent.DELETE_TYPE:
                        // Only checked rows are deleted. Unchecked visible rows keep their place
                        // until the refresh below reloads the list.
                        if(holder.isChecked()){
                            holder.deleteDownload();
                        }
                        break;
                    case DownloadEdiEvent.ALLSELECT_TYPE:
                        holder.selectItem(true);
                        break;
                    case DownloadEdiEvent.CANCEL_SELECT_TYPE:
                        holder.selectItem(false);
                        break;
                }

            }
        }

        // After a delete the list is reloaded and the count is set straight to 0, not recounted
        // from rows that are being replaced. EDIT and NOMAL end with no recount.
        if(downloadEdiEvent.type == DownloadEdiEvent.DELETE_TYPE){
            isCheckBox = true;
            doRefresh();
            ((DownloadActivity) getActivity()).updateSelectCount(0);
        }else if (downloadEdiEvent.type == DownloadEdiEvent.ALLSELECT_TYPE||downloadEdiEvent.type == DownloadEdiEvent.CANCEL_SELECT_TYPE){
            // A single recount after select-all or cancel reflects every holder changed in the
            // loop above.
            updateCountView();
        }

        // Cleared for every type, so later user taps recount again.
        isInit = false;

    }

    /**
     * Counts checked rows among the attached holders only. For example, with 4 rows attached and 3
     * of them checked, it sends 3 to the activity and returns 3.
     */
    private int updateCountView(){
        int count = 0;
        int len = recyclerView.getLayoutManager().getChildCount();
        for(int i = 0;i<len;i++){
            RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(recyclerView.getLayoutManager().getChildAt(i));
            if(viewHolder instanceof VideoDownloadProvider.ViewHolder){
                if(((VideoDownloadProvider.ViewHolder) viewHolder).isChecked()){
                    count ++;
                }
            }
        }
        ((DownloadActivity) getActivity()).updateSelectCount(count);
        return count;
    }


}
