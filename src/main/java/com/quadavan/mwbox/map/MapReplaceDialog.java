/*
 * Shows a full-screen dialog that lists the maps stored locally and lets the user overwrite one of
 * them with the map held in mapResponse. A row click stores the choice in selectItem and asks for
 * confirmation, and the R.id.ok case in onClick then calls importMap. If the map's archive is not
 * on disk yet, importMap starts a download, and onEventMainThread continues once the EventBus
 * reports that download as completed. The worker mRunnable backs up the chosen map, unpacks the
 * new one in its place and reports back through mHandler by message code. The handler then
 * refreshes the list, sends a restore record to the server and closes the dialog.
 */
package com.quadavan.mwbox.map;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.net.response.NothingSubscriberBase;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.common.util.PathManager;
import com.quadavan.mwbox.download.DownloadManager;
import com.quadavan.mwbox.download.event.DownloadEvent;
import com.quadavan.mwbox.map.response.ImportJson;
import com.quadavan.mwbox.map.response.MapJson;
import com.quadavan.mwbox.map.response.MapResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class MapReplaceDialog implements View.OnClickListener {

    /**
     * Main list dialog; its dismiss listener is the only place the EventBus registration is
     * undone.
     */
    private Dialog dialog;

    /**
     * Target chosen by the last row click; mRunnable takes a copy at its start, so later clicks do
     * not change a run already underway.
     */
    private MapResponse selectItem;

    /**
     * Progress dialog, created lazily by showProgressDialog and set back to null on dismissal, so
     * the next show builds a new one.
     */
    private Dialog tipDialog;

    /**
     * The incoming map: its url locates the downloaded archive, and its metadata is written into
     * the replaced folder.
     */
    private MapResponse mapResponse;

    public MapReplaceDialog(Context context, final MapResponse mapResponse) {
        this.mapResponse = mapResponse;
        dialog = new Dialog(context, R.style.mwbox_dialog);
        dialog.setContentView(R.layout.map_replace_dialog);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        p.height=WindowManager.LayoutParams.MATCH_PARENT;
        p.width=WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(p);
        dialog.findViewById(R.id.close).setOnClickListener(this);
        dialog.findViewById(R.id.openGame).setOnClickListener(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().unregister(MapReplaceDialog.this);
            }
        });
        // Rows are built before registering, and registration lasts until the dialog is dismissed,
        // so DownloadEvents are received the whole time it is open.
        updateView();
        EventBus.getDefault().register(this);
    }

    private void updateView() {
        LinearLayout mapLl = (LinearLayout) dialog.findViewById(R.id.mapLL);
        mapLl.removeAllViews();
        List<MapResponse> mapResponses = MwBoxManager.getLocalMaps(null);
        // A null list from getLocalMaps counts as empty and shows the error text instead of rows.
        int len = mapResponses == null ? 0 : mapResponses.size();
        if (len <= 0) {
            TextView errorTv = (TextView) dialog.findViewById(R.id.errorTv);
            errorTv.setVisibility(View.VISIBLE);
            // The layout's own error text stays unless isWriteExteranl is false, in which case the
            // tips string replaces it.
            if (!MwBoxApplication.isWriteExteranl) {
                errorTv.setText(dialog.getContext().getResources().getString(R.string.tips));
            }
        } else {
            for (final MapResponse item : mapResponses) {
                View mapItem = LayoutInflater.from(dialog.getContext()).inflate(R.layout.map_replace_item, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        UIUtils.dip2px(45));
                layoutParams.bottomMargin = UIUtils.dip2px(8);
                layoutParams.rightMargin = UIUtils.dip2px(8);
                mapItem.setLayoutParams(layoutParams);
                TextView name = (TextView) mapItem.findViewById(R.id.name);
                TextView author = (TextView) mapItem.findViewById(R.id.author);
                name.setText(item.name);
                // An empty author leaves the item layout's default text in place.
                if (!StringUtils.isEmpty(item.author)) {
                    author.setText(item.author);
                }

                mapItem.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The choice is stored before the null check, so a rejected click still
                        // replaces the previous selection.
                        selectItem = item;
                        if(item==null||mapResponse==null){
                            ToastUtils.showToast("地图数据为空");
                            return;
                        }
                        // The prompt names the local map first and the incoming map second; this
                        // object is passed as the listener, and its R.id.ok case is what starts
                        // the import.
                        MwBoxManager.showMessageDialog(v.getContext(), String.format("确定要将地图%s替换成%s吗?", StringUtils
                                .isEmpty(item.name) ? "" : item.name, StringUtils.isEmpty(mapResponse.name) ? "" : mapResponse
                                .name), MapReplaceDialog.this);
                    }
                });
                mapLl.addView(mapItem);
            }
        }
    }

    public void show() {
        // The guard keeps show from being called on a dialog that is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.openGame:
                MwBoxManager.openGame(v.getContext());
                break;
            case R.id.ok:
                importMap();
                break;
        }
    }

    /**
     * 导入地图
     */
    private void importMap() {
        // The same url-to-path mapping is used again in onEventMainThread and mRunnable, so all
        // three find the same archive file.
        String path = DownloadManager.getImpl().createPath(mapResponse.url);
        File file = new File(path);
        // An archive already on disk skips the download and goes straight to the background
        // replacement.
        if (file.exists()) {
            showProgressDialog(dialog.getContext(), "正在替换中，请稍后...");
            new Thread(mRunnable).start();
        } else {
            if(mapResponse==null||StringUtils.isEmpty(mapResponse.url)){
                ToastUtils.showToast("下载路径为空");
                return;
            }
            showProgressDialog(dialog.getContext(), "正在下载中，请稍后...");
            DownloadManager.getImpl().downloadMap(mapResponse);
        }
        // Reached on both the direct path and the download path, but not after the empty-url early
        // return.
        StatisticsManager.onEvent(dialog.getContext(), "map-put");
    }

    private void showProgressDialog(Context context, String message) {
        try {
            // An existing progress dialog is reused and only its message text is changed.
            if (tipDialog == null) {
                tipDialog = new Dialog(context, R.style.mwbox_dialog);
                tipDialog.setContentView(R.layout.progress_dialog);
                WindowManager.LayoutParams p = tipDialog.getWindow().getAttributes();
                p.gravity = Gravity.CENTER;
                p.height=WindowManager.LayoutParams.MATCH_PARENT;
                p.width=WindowManager.LayoutParams.MATCH_PARENT;
                tipDialog.getWindow().setAttributes(p);
            }
            TextView msg = (TextView) tipDialog.findViewById(R.id.msg);
            msg.setText(message);
            tipDialog.setCanceledOnTouchOutside(true);
            tipDialog.show();
        } catch (Exception e) {
            Log.v("===", "显示进度报错");
        }
    }

    public void dismissProgressDialog() {
        if (tipDialog == null) {
            return;
        }
        try {
            tipDialog.dismiss();
            // Clearing the field makes every later showProgressDialog call build a new dialog.
            tipDialog = null;
        } catch (IllegalArgumentException e) {
            // ignore
        }
    }

    /**
     * Runs on the main thread; the id is derived from both url and local path, so events from
     * other downloads do not match and are ignored.
     */
    public void onEventMainThread(DownloadEvent event) {
        if (event.downloadId == FileDownloadUtils.generateId(mapResponse.url, DownloadManager.getImpl()
                .createPath(mapResponse.url))) {
            switch (event.state) {
                case FileDownloadStatus.completed:
                    showProgressDialog(dialog.getContext(), "正在替换中，请稍后...");
                    ((MApi) MApiService_.getInstance_(dialog.getContext()).getApi()).addCount(mapResponse.id, 5).
                            subscribe(new NothingSubscriberBase());
                    new Thread(mRunnable).start();
                    break;
                case FileDownloadStatus.error:
                    ToastUtils.showToast("下载出错");
                    dismissProgressDialog();
                    // A failed download closes the list as well, which also unregisters this
                    // object from the EventBus.
                    dismiss();
                    break;
            }
        }
    }

    /**
     * 备份选中的地图并替换为下载的地图
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            String backUpPath;
            // A local copy keeps the whole run on one target, even if a row is clicked while it
            // works.
            final MapResponse selectItem = MapReplaceDialog.this.selectItem;
            try {
                //备份目标地图
                String fileName = selectItem.gameMapId + "_" + UUID.randomUUID();
                // With gameMapId 42 the backup is named 42_ followed by a random UUID, with a .zip
                // suffix, under the backup folder, so repeated backups of one map do not collide.
                backUpPath = String.format("%s/%s.zip", PathManager.getMapBackup(), fileName);
                FileUtils.fileToZip(selectItem.url, backUpPath, selectItem.gameMapId);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
                e.printStackTrace();
                return;
            }
            // From here on the original folder is emptied, so the zip from the step above is the
            // only copy left when a later step fails.
            FileUtils.delAllFile(selectItem.url);
            try {
                String path = DownloadManager.getImpl().createPath(mapResponse.url);
                File file = new File(path);
                if (file.exists()) {
                    //解压
                    FileUtils.unzip(path, selectItem.url);
                    // The archive unpacks into a subfolder named after the incoming gameMapId;
                    // with id 7, the contents of url/7 are copied up into url and url/7 is then
                    // removed.
                    FileUtils.copyFolder(selectItem.url + File.separator + mapResponse.gameMapId, selectItem.url);
                    FileUtils.delAllFile(selectItem.url + File.separator + mapResponse.gameMapId);
                    Gson gson = new Gson();
                    String mapJson = gson.toJson(mapResponse);
                    // box.fb in the target folder receives the incoming map's metadata as Gson
                    // JSON.
                    FileUtils.writeFile(selectItem.url + File.separator + "box.fb", mapJson);
                } else {
                    // An archive that disappeared between importMap and this point is reported
                    // with the same code 1 as an unpack failure.
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                    return;
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
                return;
            }
            // what = 2 carries the backup zip path and the replaced map in obj. The handler uses
            // both for the restore record.
            Message msg = new Message();
            msg.what = 2;
            msg.obj = Pair.create(backUpPath, selectItem);
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Built with no Looper argument while the dialog is being constructed, so messages from the
     * worker thread are handled on the constructing thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 0 means the backup failed and the map is untouched.
                case 0:
                    dismissProgressDialog();
                    ToastUtils.showToast("备份失败");
                    break;
                // Code 1 means unpacking failed after the original folder was emptied.
                case 1:
                    dismissProgressDialog();
                    ToastUtils.showToast("解压失败");
                    break;
                case 2:
                    Pair<String, MapResponse> done = (Pair<String, MapResponse>) msg.obj;
                    MapResponse selectItem = done.second;
                    ToastUtils.showToast("替换成功");
                    //更新界面
                    updateView();
                    ImportJson importJson = new ImportJson();
                    // The dest record describes the new map under the replaced map's folder and
                    // gameMapId, which are the values the new files now occupy.
                    MapJson destJson = new MapJson();
                    destJson.name = mapResponse.name;
                    destJson.type = mapResponse.type;
                    destJson.author = mapResponse.author;
                    destJson.miniId = mapResponse.miniId;
                    destJson.cover = mapResponse.cover;
                    destJson.url = selectItem.url;
                    destJson.gameMapId = selectItem.gameMapId;

                    // The src record keeps the replaced map's metadata, and its url points to the
                    // backup zip, so the old map can be restored from it.
                    MapJson srcJson = new MapJson();
                    srcJson.name = selectItem.name;
                    srcJson.type = selectItem.type;
                    srcJson.cover = selectItem.cover;
                    srcJson.author = selectItem.author;
                    srcJson.miniId = selectItem.miniId;
                    srcJson.gameMapId = selectItem.gameMapId;
                    srcJson.url = done.first;
                    importJson.dest = destJson;
                    importJson.src = srcJson;
                    ((MApi) MApiService_.getInstance_(dialog.getContext()).getApi()).addCount(mapResponse.id, 4).
                            subscribe(new NothingSubscriberBase());
                    ((MApi) MApiService_.getInstance_(dialog.getContext()).getApi()).addImportRecord(importJson.toJson()).
                            subscribe(new BaseResponseSubscriber<BaseResponse>() {
                                // The progress dialog is closed from any of the three callbacks,
                                // so it goes away whether the upload succeeds or fails.
                                @Override
                                public void onCompleted() {
                                    dismissProgressDialog();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    dismissProgressDialog();
                                    super.onError(e);
                                }

                                @Override
                                public void onNext(BaseResponse nothingResponse) {
                                    dismissProgressDialog();
                                    // A nonzero code from the server only raises a toast; the
                                    // replacement on disk stays in place.
                                    if (nothingResponse.code != 0) {
                                        ToastUtils.showToast("添加恢复记录失败");
                                    }
                                }
                            });
                    //杀死进程
                    if (!StringUtils.isEmpty(MwBoxApplication.selectPackageName)) {
                        // Only the background processes of the selected package are stopped, and
                        // only when a package name is set.
                        ActivityManager activityManager = (ActivityManager) dialog.getContext().getSystemService(Context
                                .ACTIVITY_SERVICE);
                        activityManager.killBackgroundProcesses(MwBoxApplication.selectPackageName);
                    }
                    // Dismissing here runs before the server replies; the progress dialog is
                    // separate and is still closed by the callbacks above.
                    dismiss();
                    break;
            }
        }
    };
}
