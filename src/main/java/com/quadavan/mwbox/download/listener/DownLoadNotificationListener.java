/*
 * Bridges FileDownloader callbacks to the rest of the app. Each overridden lifecycle callback
 * first lets the parent update that task's notification, then sends the task id, the state and the
 * long byte counts to subscribers on the default EventBus. create builds a notification item for a
 * task, titled from the DownloadModel registered under the task's id, and NotificationItem then
 * renders each status as text, an ongoing flag and a progress bar.
 */
package com.quadavan.mwbox.download.listener;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.download.DownloadManager;
import com.quadavan.mwbox.download.DownloadModel;
import com.quadavan.mwbox.download.event.DownloadEvent;

import de.greenrobot.event.EventBus;

/**
 * Shared listener of every map and video download. It keeps a progress notification per task
 * (through FileDownloadNotificationListener) and posts each state change as a DownloadEvent, with
 * state the FileDownloadStatus value (3 progress, -3 completed, -1 error, -2 paused).
 */
public class DownLoadNotificationListener extends FileDownloadNotificationListener {

    public DownLoadNotificationListener(FileDownloadNotificationHelper helper) {
        super(helper);
    }

    @Override
    protected BaseNotificationItem create(BaseDownloadTask task) {
        // Looks the task up by its FileDownloader id; a download not registered with
        // DownloadManager, or one without a name, is titled by its file name instead.
        DownloadModel model = DownloadManager.getImpl().getById(task.getId());
        String title = model != null && model.getName() != null ? model.getName() : task.getFilename();
        // desc starts empty; show replaces it with status text for every status it lists.
        return new NotificationItem(task.getId(), title, "");
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // Each override calls super first, so the notification is updated through the helper
        // before subscribers see the event.
        super.pending(task, soFarBytes, totalBytes);
        // Uses the task's long byte counts rather than the int parameters, which overflow past
        // 2147483647 bytes, so files over about 2 GB still report correct sizes.
        post(task, FileDownloadStatus.pending, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.progress(task, soFarBytes, totalBytes);
        post(task, FileDownloadStatus.progress, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        super.completed(task);
        // On completion both size and length are the total, so a subscriber sees them equal, for
        // example 5242880 of 5242880.
        post(task, FileDownloadStatus.completed, task.getLargeFileTotalBytes(), task.getLargeFileTotalBytes());
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.paused(task, soFarBytes, totalBytes);
        post(task, FileDownloadStatus.paused, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        super.error(task, e);
        // The Throwable is not forwarded; subscribers get only the error state and the bytes
        // reached so far.
        post(task, FileDownloadStatus.error, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
    }

    /**
     * size is the number of bytes downloaded and length is the total; a fresh event is built for
     * each post, so no event object is shared between callbacks.
     */
    private void post(BaseDownloadTask task, int state, long size, long length) {
        DownloadEvent event = new DownloadEvent();
        event.downloadId = task.getId();
        event.state = state;
        event.size = size;
        event.length = length;
        // Posted from whatever thread FileDownloader calls back on; each subscriber's EventBus
        // thread mode decides where it runs.
        EventBus.getDefault().post(event);
    }

    /**
     * 下载进度通知：标题为地图或视频名，内容为状态和进度
     */
    private static class NotificationItem extends BaseNotificationItem {

        /**
         * One builder per item, reused across show calls, so each update changes only the title,
         * text, progress and flags.
         */
        private final NotificationCompat.Builder builder;

        NotificationItem(int id, String title, String desc) {
            super(id, title, desc);
            // Takes the application context held by FileDownloader, since the item is built
            // without a context of its own.
            Context context = FileDownloadHelper.getAppContext();
            builder = new NotificationCompat.Builder(context);
            // setOnlyAlertOnce stops repeated progress updates from alerting again, and lights are
            // the only default set.
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setOnlyAlertOnce(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS);
        }

        @Override
        public void show(boolean statusChanged, int status, boolean isShowProgress) {
            String desc;
            // Maps each status to fixed text, with started, connected and progress all shown as
            // downloading; any other status falls back to getDesc().
            switch (status) {
                case FileDownloadStatus.pending:
                    desc = "等待下载";
                    break;
                case FileDownloadStatus.started:
                case FileDownloadStatus.connected:
                case FileDownloadStatus.progress:
                    desc = "正在下载";
                    break;
                case FileDownloadStatus.retry:
                    desc = "正在重试";
                    break;
                case FileDownloadStatus.paused:
                    desc = "已暂停";
                    break;
                case FileDownloadStatus.completed:
                    desc = "下载完成";
                    break;
                case FileDownloadStatus.error:
                    desc = "下载出错";
                    break;
                default:
                    desc = getDesc();
                    break;
            }
            // Ongoing is set only while isIng reports an active status, so paused, completed and
            // failed notifications can be swiped away.
            builder.setContentTitle(getTitle())
                    .setContentText(desc)
                    .setOngoing(FileDownloadStatus.isIng(status));
            // The ticker is set only when the status itself changed, not on every progress tick.
            if (statusChanged) {
                builder.setTicker(desc);
            }
            // total 为 0 时还不知道大小，显示不确定进度
            builder.setProgress(getTotal(), getSofar(), !isShowProgress);
            // Notifying with the task id replaces this item's previous notification instead of
            // adding another one.
            getManager().notify(getId(), builder.build());
        }
    }
}
