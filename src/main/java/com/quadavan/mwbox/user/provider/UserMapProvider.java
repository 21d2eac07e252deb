/*
 * Binds one MapResponse row of a user's map list in one of three modes chosen by the constructor's
 * type: favourites (0), contributions (1) or downloads (2). initView fixes which buttons show for
 * the mode, toView fills the text and status for each row, and onClick routes each button to the
 * map info or edit screens, a replace dialog, a download, a pack upload or a delete request. A
 * contribution update zips the local map on a background thread and reports back through a Handler
 * whose message codes drive toasts and re-enable the button. updateDownload takes DownloadEvent
 * values and, on completion, unpacks the archive into a new game map folder and records the id
 * mapping in MwBoxManager.installMaps.
 */
package com.quadavan.mwbox.user.provider;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallevex.minibox.activity.map.MapManger;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.net.response.FileResponse;
import com.quadavan.library.net.response.NothingSubscriberBase;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.library.util.PackageUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.common.util.PathManager;
import com.quadavan.mwbox.download.DownloadManager;
import com.quadavan.mwbox.download.event.DownloadEvent;
import com.quadavan.mwbox.map.MapEditActivity_;
import com.quadavan.mwbox.map.MapInfoActivity;
import com.quadavan.mwbox.map.MapInfoActivity_;
import com.quadavan.mwbox.map.MapReplaceDialog;
import com.quadavan.mwbox.map.response.MapResponse;
import com.quadavan.mwbox.map.response.MapTypeModel;
import com.quadavan.mwbox.user.event.RefreshEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * One provider serves all three list modes, so every ViewHolder it creates reads the outer
 * view_type and branches on it rather than being subclassed.
 */
public class UserMapProvider extends AbsItemViewProvider<MapResponse, UserMapProvider.ViewHolder> {

    /**
     * Compared against the ViewHolder constants FAVOR_VIEW (0), TOUGAO_VIEW (1) and DOWNLOAD_VIEW
     * (2); any other value falls into the same branches as 1 wherever initView uses a plain else.
     */
    private int view_type;

    public UserMapProvider(int type) {
        super();
        view_type = type;
    }

    @Override
    public int resId() {
        return R.layout.user_map_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    public class ViewHolder extends AbsItemViewProvider.AbsViewHolder<MapResponse> implements View.OnClickListener {

        private static final int FAVOR_VIEW = 0;
        private static final int TOUGAO_VIEW = 1;
        private static final int DOWNLOAD_VIEW = 2;
        /**
         * Built lazily by showProgressDialog and set back to null by dismissProgressDialog, so
         * each upload gets a freshly built dialog.
         */
        private Dialog tipDialog;

        SimpleDraweeView icon;
        TextView name;
        TextView userName;
        TextView mini;
        TextView type;
        LinearLayout downloadLl;
        LinearLayout normalLl;
        TextView cancel;
        TextView progressTv;
        ProgressBar progress;
        ImageView sheheIv;
        TextView option1Btn;
        TextView editTv;
        TextView option3Btn;
        /**
         * Zero means no download is tracked for this row; cancel only acts when it is non-zero,
         * and updateDownload resets it to 0 on error.
         */
        int downloadId;
        String fileUploadUrl;
        boolean isDownloadComplete = false;
        /**
         * Shared by the edit button and the install button so a dialog that is still showing is
         * shown again instead of stacking a second one.
         */
        private MapReplaceDialog mapReplaceDialog;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Created with the no-argument constructor, so it delivers on the looper of the thread
         * that built the holder; mRunnable runs on a worker thread and touches views only by
         * sending codes here: 0 zip failed, 1 pack update accepted, 2 pack update rejected, 3
         * upload finished.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // A failed zip never reaches the upload callbacks, so this case must both
                    // close the dialog and re-enable the button itself.
                    case 0:
                        dismissProgressDialog();
                        option1Btn.setEnabled(true);
                        ToastUtils.showToast("压缩文件失败");
                        break;
                    case 1:
                        ToastUtils.showToast("更新成功");
                        break;
                    case 2:
                        ToastUtils.showToast("更新失败");
                        break;
                    // Sent from both onEnd and onDataResponse, so the dialog can be dismissed
                    // twice; dismissProgressDialog ignores the second call because tipDialog is
                    // already null.
                    case 3:
                        option1Btn.setEnabled(true);
                        dismissProgressDialog();
                        break;
                }
            }
        };

        private Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // Read once at the start of the run so the zip, the upload and the later
                // updatePack call all use the same item even if the holder is rebound meanwhile.
                final MapResponse item = getValue();
                try {
                    // Zips the folder for the map's gameMapId into the zip directory as
                    // <gameMapId>.zip; any exception stops the run before the upload starts.
                    FileUtils.fileToZip(MwBoxManager.getGameMapPath(item.gameMapId), String.format("%s/%s.zip", PathManager.getZipDir(), item.gameMapId), item.gameMapId);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                    return;
                }
                // Rebuilds the same path the zip step wrote to, so both expressions must stay in
                // step.
                String path = PathManager.getZipDir() + "/" + item.gameMapId + ".zip";
                File file = new File(path);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/zip"), file);
                // The upload sends the archive as a multipart part named "pack".
                MultipartBody.Part part = MultipartBody.Part.createFormData("pack", "pack", requestBody);
                MApiService_.getInstance_(itemView.getContext()).getApi().uploadPack(part).subscribe(new BaseResponseDataSubscriber<FileResponse>() {
                    @Override
                    public void onEnd() {
                        Message msg = new Message();
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onDataResponse(FileResponse fileResponse) {
                        Message msg = new Message();
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                        // The returned url is kept in fileUploadUrl and then sent with the map id
                        // to updatePack; a null response skips the second request, leaving only
                        // the code 3 reset.
                        if (null != fileResponse) {
                            fileUploadUrl = fileResponse.url;
                            MApiService_.getInstance_(itemView.getContext()).getApi().updatePack(fileUploadUrl, item.id).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                                @Override
                                public void onNext(BaseResponse baseResponse) {
                                    // A code of 0 counts as success; any other code shows the
                                    // failure toast through message 2.
                                    if (baseResponse.code == 0) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = 2;
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };

        @Override
        public void initView() {
            icon = findView(R.id.icon);
            name = findView(R.id.name);
            userName = findView(R.id.userName);
            mini = findView(R.id.mini);
            type = findView(R.id.type);
            downloadLl = findView(R.id.downloadLl);
            normalLl = findView(R.id.normalLl);
            cancel = findView(R.id.cancel);
            progressTv = findView(R.id.progressTv);
            progress = findView(R.id.progress);
            sheheIv = findView(R.id.sheheIv);
            option1Btn = findView(R.id.option1Btn);
            editTv = findView(R.id.editTv);
            option3Btn = findView(R.id.option3Btn);

            option1Btn.setOnClickListener(this);
            editTv.setOnClickListener(this);
            option3Btn.setOnClickListener(this);
            cancel.setOnClickListener(this);
            findView(R.id.root).setOnClickListener(this);

            // Favourites keep the install button, downloads hide it and turn the third button into
            // an open button, and contributions hide the normal row in favour of the edit text and
            // review-status image.
            if (view_type == FAVOR_VIEW) {
                option1Btn.setText("安装");
            } else if (view_type == DOWNLOAD_VIEW) {
                option1Btn.setVisibility(View.GONE);
                option3Btn.setBackgroundResource(R.drawable.open_btn_bg);
                option3Btn.setText("打开");
            } else {
                normalLl.setVisibility(View.GONE);
                editTv.setVisibility(View.VISIBLE);
                sheheIv.setVisibility(View.VISIBLE);
            }
        }

        /**
         * True shows the progress row; false restores the normal row and sets the install button
         * from the installed-map record.
         */
        private void downloadView(boolean isDownload) {
            if (isDownload) {
                downloadLl.setVisibility(View.VISIBLE);
                normalLl.setVisibility(View.GONE);
            } else {
                downloadLl.setVisibility(View.GONE);
                normalLl.setVisibility(View.VISIBLE);
                // installMaps is keyed by the server map id as a string and holds the local game
                // map folder name written by updateDownload.
                String gameMapid = MwBoxManager.installMaps.get(String.valueOf(getValue().id));
                if (!StringUtils.isEmpty(gameMapid)) {
                    String path = MapManger.getInstance().gamePath + File.separator + gameMapid;
                    File mapFile = new File(path);
                    // The open state needs both a recorded mapping and the folder still being on
                    // disk; a mapping whose folder was deleted falls back to install.
                    if (mapFile.exists()) {
                        option1Btn.setPadding(UIUtils.dip2px(10), 0, UIUtils.dip2px(10), 0);
                        option1Btn.setText("打开");
                        option1Btn.setBackgroundResource(R.drawable.open_btn_bg);
                        isDownloadComplete = true;
                        getValue().localPath = path;
                    } else {
                        option1Btn.setBackgroundResource(R.drawable.install_btn_bg);
                        option1Btn.setText("安装");
                        isDownloadComplete = false;
                    }
                } else {
                    option1Btn.setText("安装");
                    isDownloadComplete = false;
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Favourites open the info screen by id and downloads by _bid; contribution rows
                // do nothing on a root click.
                case R.id.root:
                    if (view_type == FAVOR_VIEW) {
                        MapInfoActivity_.intent(v.getContext()).mapId(getValue().id).start();
                    } else if (view_type == DOWNLOAD_VIEW) {
                        MapInfoActivity_.intent(v.getContext()).mapId(getValue()._bid).start();
                    }
                    break;
                case R.id.cancel:
                    // Removes the download through DownloadManager and restores the normal row
                    // only when a download id has been recorded.
                    if (downloadId != 0) {
                        DownloadManager.getImpl().removeMap(downloadId);
                        downloadLl.setVisibility(View.GONE);
                        normalLl.setVisibility(View.VISIBLE);
                        downloadId = 0;
                    }
                    break;
                case R.id.editTv:
                    if (view_type == TOUGAO_VIEW) {
                        MapEditActivity_.intent(v.getContext()).mapResponse(getValue()).start();
                    } else {
                        // A new dialog is built only when there is none or the previous one has
                        // closed, and either way the latest one is shown.
                        if (mapReplaceDialog == null || !mapReplaceDialog.isShowing()) {
                            mapReplaceDialog = new MapReplaceDialog(v.getContext(), getValue());
                        }
                        mapReplaceDialog.show();
                    }
                    break;
                case R.id.option1Btn:
                    if (view_type == TOUGAO_VIEW) {
                        option1Btn.setEnabled(false);
                        uploadFile();
                    } else if (view_type == FAVOR_VIEW) {
                        // The button text set by downloadView marks the installed state, so
                        // checking for the open label chooses between launching the game and
                        // installing.
                        if (option1Btn.getText().equals("打开")) {
                            MwBoxManager.openGame(v.getContext());
                        } else {
                            // The install path passes four checks in order, each ending with a
                            // toast: storage permission, a non-empty map url, the selected game
                            // package being installed, and a known game path.
                            if (!MwBoxApplication.isWriteExteranl) {
                                ToastUtils.showToast(v.getContext().getResources().getString(R.string.tips));
                                return;
                            }

                            if (null != getValue() && !StringUtils.isEmpty(getValue().url)) {

                                if (!PackageUtils.isAppInstalled(v.getContext(), MwBoxApplication.selectPackageName)) {
                                    ToastUtils.showToast(R.string.mini_error);
                                    return;
                                }
                                // An empty game path is filled from MwBoxManager.getGameDatePath
                                // before returning, so the next tap can get past this check.
                                if (StringUtils.isEmpty(MapManger.getInstance().gamePath)) {
                                    MapManger.getInstance().gamePath = MwBoxManager.getGameDatePath();
                                    ToastUtils.showToast("游戏目录为空，如果您已安装游戏请打开一次游戏");
                                    return;
                                }
                                try {
                                    // Games reported as new download the map directly with the
                                    // progress row shown; others go through the replace dialog. An
                                    // exception from either path ends in the version-error toast.
                                    if (MwBoxManager.isNewMiniGame()) {
                                        downloadView(true);
                                        DownloadManager.getImpl().downloadMap(getValue());
                                    } else {
                                        if (null == mapReplaceDialog || !mapReplaceDialog.isShowing()) {
                                            mapReplaceDialog = new MapReplaceDialog(v.getContext(), getValue());
                                        }
                                        mapReplaceDialog.show();
                                    }
                                } catch (Exception e) {
                                    ToastUtils.showToast("获取游戏版本出错");

                                }

                            } else {
                                ToastUtils.showToast("下载路径为空");
                            }


                        }
                    }
                    break;
                case R.id.option3Btn:
                    if (view_type == DOWNLOAD_VIEW) {
                        MwBoxManager.openGame(v.getContext());
                    } else {
                        // Contribution rows cancel the contribution and favourite rows cancel the
                        // favourite, only after the confirmation dialog; a code of 0 posts
                        // RefreshEvent so the list reloads.
                        MwBoxManager.showMessageDialog(v.getContext(), "确认要删除" + getValue().name + "吗？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (view_type == TOUGAO_VIEW) {
                                    MApiService_.getInstance_(v.getContext()).getApi().cancelContribute(getValue().id).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                                        @Override
                                        public void onNext(BaseResponse baseResponse) {
                                            if (baseResponse.code == 0) {
                                                ToastUtils.showToast("删除投稿成功");
                                                EventBus.getDefault().post(new RefreshEvent());
                                            } else {
                                                ToastUtils.showToast("删除投稿失败");
                                            }
                                        }
                                    });
                                } else if (view_type == FAVOR_VIEW) {
                                    MApiService_.getInstance_(v.getContext()).getApi().cancelFavor(getValue().id).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                                        @Override
                                        public void onNext(BaseResponse baseResponse) {
                                            if (baseResponse.code == 0) {
                                                ToastUtils.showToast("取消收藏成功");
                                                EventBus.getDefault().post(new RefreshEvent());
                                            } else {
                                                ToastUtils.showToast("取消收藏失败");
                                            }
                                        }
                                    });
                                } else if (view_type == DOWNLOAD_VIEW) {
                                }
                            }
                        });
                    }

                    break;
            }
        }


        @Override
        public void toView(MapResponse data) {
            icon.setImageURI(data.cover);
            // Strips the two-character sequence of backslash and n from the name, not real newline
            // characters.
            name.setText(data.name.replace("\\n", ""));
            if (!StringUtils.isEmpty(data.author)) {
                userName.setVisibility(View.VISIBLE);
                userName.setText(data.author);
            } else {
                userName.setVisibility(View.GONE);
            }
            type.setText(MapTypeModel.getTypeByName(data.type));
            // A miniId of 0 hides the field rather than showing 0.
            if (data.miniId != 0) {
                mini.setVisibility(View.VISIBLE);
                mini.setText("" + data.miniId);
            } else {
                mini.setVisibility(View.GONE);
            }

            if (view_type == FAVOR_VIEW) {
                // Favourite rows reset the progress text to zero of the full size before choosing
                // between the install and open states.
                updateProgress(0, data.size);
                downloadView(false);
            } else if (view_type == TOUGAO_VIEW) {
                // Review status -1 and 0 have their own icons; every other value uses the third
                // one.
                switch (data.status) {
                    case -1:
                        sheheIv.setImageResource(R.mipmap.shehe_2);
                        break;
                    case 0:
                        sheheIv.setImageResource(R.mipmap.shehe_0);
                        break;
                    default:
                        sheheIv.setImageResource(R.mipmap.shehe_1);
                        break;
                }

            }
        }

        /**
         * Disables nothing itself; onClick has already disabled option1Btn, and the Handler
         * re-enables it on message 0 or 3. On the permission failure here the button stays
         * disabled.
         */
        private void uploadFile() {
            if (!MwBoxApplication.isWriteExteranl) {
                ToastUtils.showToast(itemView.getContext().getResources().getString(R.string.tips));
                return;
            }
            showProgressDialog(itemView.getContext(), "更新中，请稍后...");
            new Thread(mRunnable).start();

        }

        /**
         * Shows both sizes as formatted text and sets the bar to the percentage, e.g. 512 of 2048
         * gives 25; a total of 0 makes the float division give NaN or infinity before the int
         * cast.
         */
        private void updateProgress(long curSize, long size) {
            progressTv.setText(String.format("%s/%s", FormatUtils.getSizeStr(curSize), FormatUtils.getSizeStr(size)));
            float p = ((float) curSize) / size * 100;
            progress.setProgress((int) p);
        }

        public int getDownloadId() {
            // Computes the id FileDownloader derives from the map url and the path DownloadManager
            // would save it to, so it can be matched with downloadId in events.
            String downloadPath = DownloadManager.getImpl().createPath(getValue().url);
            return FileDownloadUtils.generateId(getValue().url, downloadPath);
        }

        /**
         * Stores the event's id first so the cancel button can act on any active download; states
         * handled are -1, 3 and -3, and other states only update downloadId.
         */
        public void updateDownload(DownloadEvent event) {
            downloadId = event.downloadId;
            switch (event.state) {
                // error
                case -1:
                    downloadView(false);
                    ToastUtils.showToast("下载出错");
                    downloadId = 0;
                    break;
                // progress
                case 3:
                    // A negative total is clamped to 0 so the size text never shows a negative
                    // total.
                    if (event.length < 0) {
                        event.length = 0;
                    }
                    updateProgress(event.size, event.length);
                    break;
                // completed
                case -3:
                    // When MapInfoActivity reports itself active, this row only restores its
                    // normal view and does not unpack or record the map.
                    if (MapInfoActivity.isActivation) {
                        downloadView(false);
                    } else {
                        File gameMapFile = null;
                        String newGameMapid;
                        try {
                            // A new empty map folder is created, and its folder name becomes the
                            // local id stored in installMaps.
                            gameMapFile = MapManger.getInstance().createNewMap();
                            newGameMapid = gameMapFile.getName();
                            // The id mapping is recorded before extraction; the catch removes it
                            // again if a later step throws.
                            MwBoxManager.installMaps.put(String.valueOf(getValue().id), newGameMapid);
                            String path = DownloadManager.getImpl().createPath(getValue().url);
                            // The archive holds a folder named after gameMapId; after unzipping,
                            // its contents are copied up into the new map folder and the inner
                            // folder is deleted. resolveInside rejects a gameMapId that would
                            // point outside the new folder.
                            String mapDirPath = resolveInside(gameMapFile, getValue().gameMapId).getAbsolutePath();
                            FileUtils.unzip(path, gameMapFile.getAbsolutePath());
                            FileUtils.copyFolder(mapDirPath, gameMapFile.getAbsolutePath());
                            FileUtils.delFolder(mapDirPath);
                            //删除垃圾文件
                            FileUtils.delAllFile(path);
                        } catch (Exception e) {
                            // Undoes the mapping and deletes the partly filled folder so
                            // downloadView does not report a broken map as installed.
                            MwBoxManager.installMaps.remove(String.valueOf(getValue().id));
                            if (gameMapFile != null) {
                                try {
                                    FileUtils.delFolder(gameMapFile.getAbsolutePath());
                                } catch (Exception ignored) {
                                }
                            }
                            ToastUtils.showToast("下载出错");
                            downloadView(false);
                            break;
                        }
                        // Runs only after extraction succeeded, as do the count request and
                        // RefreshEvent after it.
                        downloadView(false);
                        // Reports the finished download to the server with count type 5; the
                        // response is ignored.
                        MApiService_.getInstance_(itemView.getContext()).getApi().addCount(getValue().id, 5).subscribe(new NothingSubscriberBase());
                        //刷新通知
                        EventBus.getDefault().post(new RefreshEvent());
                    }
                    break;
            }
        }

        /**
         * Joins name to base and checks the canonical result starts with the canonical base plus a
         * separator, e.g. base /g/m1 with name ../m2 gives /g/m2 and throws. The separator keeps a
         * sibling such as /g/m10 from matching, and "." is rejected because it equals the base
         * itself.
         */
        private File resolveInside(File base, String name) throws IOException {
            File target = new File(base.getAbsolutePath(), name);
            String basePath = base.getCanonicalPath() + File.separator;
            if (!target.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid map id: " + name);
            }
            return target;
        }

        /**
         * 加载进度框
         */
        private void showProgressDialog(Context context, String message) {
            // Only the first call after a dismiss builds the window, sized to fill the screen with
            // its content centred; later calls reuse it and only change the message.
            if (tipDialog == null) {
                tipDialog = new Dialog(context, R.style.mwbox_dialog);
                tipDialog.setContentView(R.layout.progress_dialog);
                WindowManager.LayoutParams p = tipDialog.getWindow().getAttributes();
                p.gravity = Gravity.CENTER;
                p.height = WindowManager.LayoutParams.MATCH_PARENT;
                p.width = WindowManager.LayoutParams.MATCH_PARENT;
                tipDialog.getWindow().setAttributes(p);
            }
            final TextView msg = (TextView) tipDialog.findViewById(R.id.msg);
            msg.setText(message);
            // Touching outside cancels the dialog, but the upload keeps running and the Handler
            // still re-enables the button when it finishes.
            tipDialog.setCanceledOnTouchOutside(true);
            tipDialog.show();
        }

        public void dismissProgressDialog() {
            if (tipDialog != null) {
                tipDialog.dismiss();
                tipDialog = null;
            }
        }
    }
}
