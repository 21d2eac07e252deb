/*
 * Binds each map entry of a list to a row of R.layout.map_new_item and drives the map's install
 * flow from that row. toView fills the text and picture, then downloadView picks between the
 * install and open-game buttons by looking the map up in MwBoxManager.installMaps and checking its
 * folder under the game path. Tapping install runs the guard checks in instanll, then either opens
 * the replace dialog through daoru or starts a download. updateDownload is fed download events: it
 * switches the row between the progress and normal layouts and, on completion, unpacks the archive
 * into a fresh game map folder. downloadId and mapReplaceDialog are per-row state shared by these
 * paths.
 */
package com.quadavan.mwbox.map.provider;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallevex.minibox.activity.map.MapManger;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.quadavan.library.net.response.NothingSubscriberBase;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.library.util.PackageUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.download.DownloadManager;
import com.quadavan.mwbox.download.event.DownloadEvent;
import com.quadavan.mwbox.map.MapInfoActivity;
import com.quadavan.mwbox.map.MapInfoActivity_;
import com.quadavan.mwbox.map.MapReplaceDialog;
import com.quadavan.mwbox.map.response.MapResponse;
import com.quadavan.mwbox.map.response.MapTypeModel;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MapProvider extends AbsItemViewProvider<MapResponse, MapProvider.ViewHolder> {

    @Override
    public int resId() {
        return R.layout.map_new_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    /**
     * Implements OnClickListener itself so one onClick serves both installBtn and cancel, told
     * apart by view id; the row tap and the open-game tap use their own listeners.
     */
    public class ViewHolder extends AbsViewHolder<MapResponse> implements View.OnClickListener {
        SimpleDraweeView icon;
        TextView name;

        TextView type;

        TextView downloadCount;
        TextView mini;
        TextView time;
        TextView size;
        TextView installBtn;
        TextView cancel;

        TextView progressTv;
        ProgressBar progress;
        LinearLayout downloadLl;
        RelativeLayout normalRl;

        TextView openGameBtn;

        private MapReplaceDialog mapReplaceDialog;

        public ViewHolder(View itemView) {
            super(itemView);

        }

        @Override
        public void initView() {
            icon = (SimpleDraweeView) findView(R.id.icon);
            name = (TextView) findView(R.id.name);
            type = (TextView) findView(R.id.type);
            downloadCount = (TextView) findView(R.id.downloadCount);
            mini = (TextView) findView(R.id.mini);
            time = (TextView) findView(R.id.time);
            size = (TextView) findView(R.id.size);
            installBtn = (TextView) findView(R.id.installBtn);
            cancel = (TextView) findView(R.id.cancel);
            progressTv = (TextView) findView(R.id.progressTv);
            progress = (ProgressBar) findView(R.id.progress);
            downloadLl = (LinearLayout) findView(R.id.downloadLl);
            normalRl = (RelativeLayout) findView(R.id.normalRl);
            openGameBtn = (TextView) findView(R.id.openGameBtn);
            installBtn.setOnClickListener(this);
            cancel.setOnClickListener(this);
            // getValue() is read at tap time, so the detail screen opens for whichever map is
            // bound when the row is tapped, not the one bound at setup.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapInfoActivity_.intent(v.getContext()).mapId(getValue().id).start();
                    StatisticsManager.onEvent(v.getContext(), "map-click");
                }
            });
            openGameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MwBoxManager.openGame(v.getContext());
                }
            });
        }

        @Override
        public void toView(MapResponse data) {
            icon.setImageURI(data.cover);
            name.setText(String.format("\t\t\t\t\t%s", data.name));
            type.setText(MapTypeModel.getTypeByName(data.type));
            // Concatenating with an empty string turns the value into text, which keeps a numeric
            // value away from the setText(int) overload that treats an int as a string resource
            // id.
            mini.setText("" + data.miniId);
            time.setText(FormatUtils.getFormat(data.createTime));
            size.setText(FormatUtils.getSizeStr(data.size));
            downloadCount.setText(String.format("%s下载", FormatUtils.getCountStr(data.downloadCount)));
            // Every bind resets the row to the normal layout, so a recycled row does not keep
            // another map's progress layout.
            downloadView(false);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.installBtn) {
                instanll(itemView.getContext());
            } else if (v.getId() == R.id.cancel) {
                // downloadId stays 0 until updateDownload has seen an event, so a cancel tap
                // before that does nothing. Resetting it to 0 after removal makes a second tap a
                // no-op.
                if (downloadId != 0) {
                    DownloadManager.getImpl().removeMap(downloadId);
                    downloadView(false);
                    downloadId = 0;
                }
            }
        }

        /**
         * Guards run in this order, and each failure shows a toast and stops: login (which also
         * opens the login screen), the external write flag, a non-empty url, the selected game
         * package being installed, and a known game path. When the game path is empty it is filled
         * from MwBoxManager.getGameDatePath(), but the method still returns, so the user must tap
         * again to go on.
         */
        private void instanll(Context context) {
            if (!MwBoxApi.isLogin(context)) {
                ToastUtils.showToast("请先登录");
                MwBoxApi.toLogin(context);
                return;
            }
            if (!MwBoxApplication.isWriteExteranl) {
                ToastUtils.showToast(context.getResources().getString(R.string.tips));
                return;
            }
            if (StringUtils.isEmpty(getValue().url)){
                ToastUtils.showToast("下载路径为空");
                return;
            }

            if (!PackageUtils.isAppInstalled(context,MwBoxApplication.selectPackageName)){
                ToastUtils.showToast(R.string.mini_error);
                return;
            }
            if (StringUtils.isEmpty(MapManger.getInstance().gamePath)) {
                MapManger.getInstance().gamePath = MwBoxManager.getGameDatePath();
                ToastUtils.showToast("游戏目录为空，如果您已安装游戏请打开一次游戏");
                return;
            }
            try {
                // If isNewMiniGame() is false, the replace dialog opens through daoru. Otherwise
                // the archive is downloaded, and the row shows 0 of the map's size until progress
                // events arrive. Any exception here, including one from the version check, ends in
                // a single toast.
                if(!MwBoxManager.isNewMiniGame()) {
                    daoru(itemView.getContext());
                }else {
                    downloadView(true);
                    updateProgress(0, getValue().size);
                    DownloadManager.getImpl().downloadMap(getValue());
                    StatisticsManager.onEvent(context, "map-download");
                }
            } catch (Exception e) {
                ToastUtils.showToast("获取游戏版本出错");
                return;
            }
        }

        /**
         * The map-put statistic is counted on every call, whether or not a new dialog was built.
         */
        void daoru(Context context) {
            // The dialog is built with the item bound at that moment each time it is not already
            // showing, so a recycled row never shows an earlier map.
            if (mapReplaceDialog == null || !mapReplaceDialog.isShowing()) {
                mapReplaceDialog = new MapReplaceDialog(context, getValue());
            }
            mapReplaceDialog.show();
            StatisticsManager.onEvent(context, "map-put");
        }

        /**
         * Downloader id taken from the last event this row accepted; 0 means none, which makes
         * cancel a no-op.
         */
        private int downloadId;


        /**
         * true shows the progress layout. false shows the normal layout and shows the open-game
         * button only when installMaps holds a folder name for this map id and that folder exists
         * under the game path; otherwise it shows install. A null bound value counts as not
         * installed.
         */
        private void downloadView(boolean isDownload) {
            if (isDownload) {
                downloadLl.setVisibility(View.VISIBLE);
                normalRl.setVisibility(View.GONE);
            } else {
                downloadLl.setVisibility(View.GONE);
                normalRl.setVisibility(View.VISIBLE);
                String gameMapid = getValue() == null ? "" : MwBoxManager.installMaps.get(String.valueOf(getValue().id));
                if (!StringUtils.isEmpty(gameMapid)) {
                    String path = MapManger.getInstance().gamePath + File.separator + gameMapid;
                    if (new File(path).exists()) {
                        installBtn.setVisibility(View.GONE);
                        openGameBtn.setVisibility(View.VISIBLE);
                    } else {
                        installBtn.setVisibility(View.VISIBLE);
                        openGameBtn.setVisibility(View.GONE);
                    }
                } else {
                    installBtn.setVisibility(View.VISIBLE);
                    openGameBtn.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The percentage is curSize / size * 100 in float, truncated by the int cast: 3 MB of 8 MB
         * gives 37.5, shown as 37. With both values 0 the division gives NaN, which the cast turns
         * into 0.
         */
        private void updateProgress( long curSize, long size) {
            progressTv.setText(String.format("%s/%s", FormatUtils.getSizeStr(curSize), FormatUtils.getSizeStr(size)));
            float p = ((float) curSize / size) * 100;
            progress.setProgress((int) p);
        }

        /**
         * Returns base/name only if its canonical path lies strictly below base, otherwise throws.
         * With base /sd/maps/7, the name world resolves to /sd/maps/7/world and passes, while ../8
         * resolves to /sd/maps/8 and is rejected. The appended separator also rejects a sibling
         * such as /sd/maps/70.
         */
        private File resolveInside(File base, String name) throws IOException {
            String basePath = base.getCanonicalPath();
            File target = new File(base, name);
            if (!target.getCanonicalPath().startsWith(basePath + File.separator)) {
                throw new IOException("Invalid path: " + name);
            }
            return target;
        }

        /**
         * Opens the archive only to check that each entry name stays inside destDir and throws on
         * the first that does not; nothing is extracted here. The finally block closes the file
         * even when a check throws.
         */
        private void checkZipEntries(String zipPath, File destDir) throws IOException {
            ZipFile zipFile = new ZipFile(zipPath);
            try {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    resolveInside(destDir, entries.nextElement().getName());
                }
            } finally {
                zipFile.close();
            }
        }


        /**
         * Recomputes the id the FileDownloader library derives from this url and its local path
         * from DownloadManager.createPath, so it matches without storing anything.
         */
        public int getDownloadId() {
            return FileDownloadUtils.generateId(getValue().url, DownloadManager.getImpl().createPath(getValue().url));
        }

        /**
         * While the replace dialog is showing, the event is dropped entirely and downloadId is
         * left unchanged.
         */
        public void updateDownload(DownloadEvent event) {
            if (mapReplaceDialog != null && mapReplaceDialog.isShowing())
                return;
            downloadId = event.downloadId;
            switch (event.state) {
                case  FileDownloadStatus.completed:
                    // With MapInfoActivity.isActivation set, the row only resets its view; no
                    // unpacking, install record or server calls happen.
                    if (MapInfoActivity.isActivation) {
                        downloadView(false);
                        return;
                    }
                    // unpack the downloaded archive into a new game map folder and flatten its inner folder
                    try {
                        File gameMapFile = MapManger.getInstance().createNewMap();
                        String newGameMapid = gameMapFile.getName();
                        // The install record is written before extraction, and the catch below
                        // removes it again if any later step throws.
                        MwBoxManager.installMaps.put(String.valueOf(getValue().id), newGameMapid);
                        String path = DownloadManager.getImpl().createPath(getValue().url);
                        // Both path checks run before unzip, so a gameMapId or an entry name that
                        // leads out of the new folder aborts before anything is extracted.
                        resolveInside(gameMapFile, getValue().gameMapId);
                        checkZipEntries(path, gameMapFile);
                        FileUtils.unzip(path, gameMapFile.getAbsolutePath());
                        // The archive is expected to hold a top folder named gameMapId. Its
                        // contents are copied up into the new map folder, then that inner folder
                        // and the downloaded archive are deleted.
                        FileUtils.copyFolder(gameMapFile.getAbsolutePath() + File.separator + getValue().gameMapId, gameMapFile.getAbsolutePath());
                        FileUtils.delFolder(gameMapFile.getAbsolutePath() + File.separator + getValue().gameMapId);
                        FileUtils.delAllFile(path);
                    } catch (Exception e) {
                        MwBoxManager.installMaps.remove(String.valueOf(getValue().id));
                        ToastUtils.showToast("下载出错");
                    }
                    // An unpack failure drops the map's install record and shows a toast; the view
                    // reset and both server calls still run.
                    downloadView(false);
                    ((MApi) MApiService_.getInstance_(itemView.getContext()).getApi())
                            .addInstallMapRecord(getValue().id)
                            .subscribe(new NothingSubscriberBase());
                    ((MApi) MApiService_.getInstance_(itemView.getContext()).getApi()).
                            addCount(getValue().id, 5)
                            .subscribe(new NothingSubscriberBase());
                    break;
                case FileDownloadStatus.error:
                    downloadView(false);
                    ToastUtils.showToast("下载出错");
                    // Clearing the id makes cancel a no-op until another event arrives.
                    downloadId = 0;
                    break;
                case FileDownloadStatus.progress:
                    // Progress events carry the bytes received so far in size and the total in
                    // length.
                    updateProgress(event.size, event.length);
                    break;
                default:
                    break;
            }
        }
    }
}
