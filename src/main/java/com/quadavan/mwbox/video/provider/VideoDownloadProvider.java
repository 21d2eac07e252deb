/*
 * Binds DownloadModel items to download-list rows showing icon, name, and either duration (once
 * downloaded) or a download control with size progress. Tapping the control starts or resumes the
 * download through DownloadManager or pauses it through FileDownloader, and startBtn's selected
 * state follows that choice. Tapping the row opens local playback only for finished downloads that
 * have a gameMapId. In edit mode the checkbox is shown and forwards its changes to the listener
 * given to the constructor. The holder also exposes progress, delete and selection methods for
 * outside callers.
 */
package com.quadavan.mwbox.video.provider;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.liulishuo.filedownloader.FileDownloader;
import com.quadavan.library.util.FormatUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;
import com.quadavan.mwbox.download.DownloadManager;
import com.quadavan.mwbox.download.DownloadModel;
import com.quadavan.mwbox.video.VideoPlayLocalActivity_;

public class VideoDownloadProvider extends AbsItemViewProvider<DownloadModel, VideoDownloadProvider.ViewHolder> {

    /**
     * One listener shared by every row this provider creates; each row's checkbox hands its
     * changes straight to it.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public VideoDownloadProvider(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    @Override
    public int resId() {
        return R.layout.video_download_item;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    public class ViewHolder extends AbsItemViewProvider.AbsViewHolder<DownloadModel> {
        SimpleDraweeView icon;
        TextView title;
        TextView progressTv;
        ImageView startBtn;
        CheckBox checkBox1;
        LinearLayout downloadFl;
        TextView time;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            icon = findView(R.id.icon);
            title = findView(R.id.title);
            progressTv = findView(R.id.progressTv);
            startBtn = findView(R.id.startBtn);
            checkBox1 = findView(R.id.checkBox1);
            downloadFl = findView(R.id.downloadFl);
            time = findView(R.id.time);

            // Starts in the downloaded layout, with the control hidden and the duration shown;
            // toView recomputes this for each bound item.
            updateDownloadView(true);

            downloadFl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = DownloadManager.getImpl().getStatus(getValue().getUrl());
                    // -2 and 0: not running, so start (or resume) the download; otherwise pause it
                    if (status == -2 || status == 0) {
                        DownloadManager.getImpl().downloadVideo(getValue().getId(), getValue().getUrl(), getValue().getName(), getValue().getIcon(), getValue().mini);
                        // startBtn is unselected while a download runs and selected while it is
                        // stopped, matching the mapping used in toView.
                        startBtn.setSelected(false);
                    } else {
                        // Status is looked up by URL, but pausing goes through FileDownloader by
                        // the model's id.
                        FileDownloader.getImpl().pause(getValue().getId());
                        startBtn.setSelected(true);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing unless the item has a non-empty gameMapId and its URL is
                    // fully downloaded.
                    if (!StringUtils.isEmpty(getValue().gameMapId)) {
                        if(!DownloadManager.getImpl().isDownloaded(getValue().getUrl())){
                            return;
                        }
                        VideoPlayLocalActivity_.intent(v.getContext())
                                .videoItem(getValue())
                                .start();
                    }
                }
            });

            checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The row's CompoundButton is passed along, so the shared listener can tell
                    // which row changed.
                    checkedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            });
        }

        @Override
        public void toView(final DownloadModel data) {
            icon.setImageURI(data.getIcon());
            title.setText(data.getName());
            // mini is multiplied by 1000 as a long before formatting, so 90 becomes 90000 without
            // int overflow.
            time.setText(FormatUtils.formatDurationToTime(data.mini*1000L));

            updateEditView(data.isCheckBox);
            // Holders are recycled, so each bind clears the checkbox. If the box was checked,
            // setChecked(false) also notifies the shared listener of the uncheck.
            selectItem(false);
            updateDownloadView(DownloadManager.getImpl().isDownloaded(itemValue.getUrl()));

            int status = DownloadManager.getImpl().getStatus(getValue().getUrl());
            // -2 and 0 leave the button selected, the same idle state the click handler sets after
            // a pause.
            if (status == -2 || status == 0) {
                startBtn.setSelected(true);
            } else {
                startBtn.setSelected(false);
            }
        }

        public void updateEditView(boolean isEditView) {
            if (isEditView) {
                checkBox1.setVisibility(View.VISIBLE);
            } else {
                checkBox1.setVisibility(View.GONE);
            }
        }

        /**
         * Removes the download by id through DownloadManager; the row's views are left unchanged.
         */
        public void deleteDownload() {
            DownloadManager.getImpl().removeVideo(getValue().getId());
        }

        public void selectItem(boolean isSelect) {
            checkBox1.setChecked(isSelect);
        }

        public boolean isChecked() {
            return checkBox1.isChecked();
        }

        /**
         * Shows the two sizes as "current/total", each formatted by FormatUtils.getSizeStr.
         */
        public void updateProgress(long curSize, long size) {
            progressTv.setText(String.format("%s/%s", FormatUtils.getSizeStr(curSize), FormatUtils.getSizeStr(size)));
        }

        public void updateDownloadView(boolean isDownloaded) {
            if (isDownloaded) {
                downloadFl.setVisibility(View.GONE);
                time.setVisibility(View.VISIBLE);
            } else {
                downloadFl.setVisibility(View.VISIBLE);
                time.setVisibility(View.GONE);
            }
        }
    }
}
