/*
 * Robolectric tests of the download list screen, run against a stub server that is started before
 * each test and stopped after it. The tests queue downloads through the DownloadManager singleton
 * and then open the screen with open(). Stubs.waitUntil polls until the manager and the list catch
 * up, and the tests then tap controls and check the manager's records, the file on disk and the
 * texts on screen. The third test drives a row without a real transfer by posting DownloadEvent
 * objects on the default EventBus.
 */
package com.quadavan.mwbox.download;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.mwbox.download.event.DownloadEvent;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.video.VideoPlayLocalActivity_;
import com.quadavan.mwbox.video.VideoScreens;
import com.quadavan.stubserver.StubServer;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import de.greenrobot.event.EventBus;

import static com.quadavan.mwbox.Ui.tap;
import static com.quadavan.mwbox.video.VideoScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    /**
     * The manager keys a download by this URL: isDownloaded, createPath and the deleted row all
     * refer to it.
     */
    private static final String URL = "http://video.example/files/3.mp4";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and tearDown stops it.
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private DownloadActivity open() {
        // The generated intent builder sets index 0. setup() runs the whole create-start-resume
        // sequence, so the view tree exists before any test reads it.
        Intent intent = DownloadActivity_.intent(RuntimeEnvironment.getApplication()).index(0).get();
        return Robolectric.buildActivity(DownloadActivity_.class, intent).setup().get();
    }

    /** ST2: a finished download is listed with its duration, plays from its file, and edit / select all / delete removes it. */
    @Test
    public void downloadedVideoPlaysAndIsDeleted() throws Exception {
        // This is set up before downloadVideo is called, so the download starts with it in place.
        VideoScreens.serveDownloader();
        final DownloadManager manager = DownloadManager.getImpl();
        // The last argument, 200, is the length in seconds that the row shows as 03:20 (200 = 3 ×
        // 60 + 20).
        manager.downloadVideo(3, URL, "建筑教程：现代别墅", "http://img.example/video/3.png", 200);
        final DownloadActivity activity = open();
        final View root = activity.getWindow().getDecorView();
        // Both conditions are needed: the manager must report the file finished, and the list must
        // have refreshed its row with the duration.
        Stubs.waitUntil(() -> manager.isDownloaded(URL) && texts(root).contains("建筑教程：现代别墅|03:20|"));

        tap(root, "建筑教程：现代别墅");
        // Robolectric only records started activities, so the player screen is built by hand from
        // the recorded intent.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayLocalActivity_.class.getName(), play.getComponent().getClassName());
        final View player = Robolectric.buildActivity(VideoPlayLocalActivity_.class, play).setup().get().findViewById(R.id.videoPlayer);
        // The player registers itself with GSYVideoManager after setup, so the test waits until
        // the listener is this view before reading its title.
        Stubs.waitUntil(() -> GSYVideoManager.instance().listener() == player);
        assertTrue(texts(player).contains("建筑教程：现代别墅|"));

        // The count is read before select-all, so the label can be checked. For example, a single
        // download gives "已选择1个目标".
        int rows = manager.getDownlaodVideos(false).size();
        tap(activity.findViewById(R.id.right));
        tap(activity.findViewById(R.id.allSelect));
        assertEquals("已选择" + rows + "个目标", activity.selectTv.getText().toString());
        tap(activity.findViewById(R.id.delete));
        // Delete asks in a dialog first, and nothing is removed until its ok view is tapped.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertTrue(manager.getDownlaodVideos(false).isEmpty());
        // Deleting also removes the file at createPath(URL), not only the record.
        assertFalse(new File(manager.createPath(URL)).exists());
        assertFalse(texts(root).contains("建筑教程：现代别墅"));
    }

    /** ST2: the download settings keep the chosen quality; high quality when none was chosen. */
    @Test
    public void downloadSettingKeepsQuality() {
        DownloadActivity activity = open();
        tap(activity.findViewById(R.id.downloadSetting));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DownloadSettingActivity setting = Robolectric.buildActivity(DownloadSettingActivity_.class, intent).setup().get();
        // The settings screen is started by the tap above and built from the recorded intent.
        assertTrue(((RadioButton) setting.findViewById(R.id.gqRb)).isChecked());
        tap(setting.findViewById(R.id.job_video_bqRb));
        // The choice is stored under "checkId" as the radio button's resource id, and 0 is the
        // default read when nothing is stored.
        assertEquals(R.id.job_video_bqRb, (int) SharedPrefUtils.get("checkId", 0));
        // A fresh instance built from the same intent must read the stored value back, which
        // proves the choice persists and is not just live view state.
        setting = Robolectric.buildActivity(DownloadSettingActivity_.class, intent).setup().get();
        assertTrue(((RadioButton) setting.findViewById(R.id.job_video_bqRb)).isChecked());
    }

    /** A row follows its download's progress and completion events; delete with nothing selected removes nothing. */
    @Test
    public void rowFollowsStatesAndDeleteNeedsSelection() throws Exception {
        VideoScreens.serveDownloader();
        String url = "http://video.example/files/99.mp4";
        DownloadManager manager = DownloadManager.getImpl();
        manager.downloadVideo(99, url, "断开的视频", "", 60);
        final View root = open().getWindow().getDecorView();
        Stubs.waitUntil(() -> texts(root).contains("断开的视频|"));
        // The row is listed while the file is still not downloaded, so the states below come only
        // from the posted events.
        assertFalse(manager.isDownloaded(url));

        DownloadEvent event = new DownloadEvent();
        // The id is computed the way the downloader computes it, from URL and target path, so the
        // screen matches this event to the row.
        event.downloadId = FileDownloadUtils.generateId(url, manager.createPath(url));
        event.state = FileDownloadStatus.progress;
        // Worked example: 524288 / 1048576 = 0.5 and 1048576 / 1048576 = 1, which the row shows as
        // "0.5M/1M".
        event.size = 524288;
        event.length = 1048576;
        EventBus.getDefault().post(event);
        Stubs.waitUntil(() -> texts(root).contains("断开的视频|0.5M/1M|"));
        // The same event object is reused. Once its state is completed, the row replaces progress
        // with the 60-second length, shown as 01:00.
        event.state = FileDownloadStatus.completed;
        EventBus.getDefault().post(event);
        Stubs.waitUntil(() -> texts(root).contains("断开的视频|01:00|"));

        int rows = manager.getDownlaodVideos(false).size();
        tap(root.findViewById(R.id.right));
        // Delete is tapped in edit mode with no row selected. It must only show the toast and
        // leave the count unchanged.
        tap(root.findViewById(R.id.delete));
        assertEquals("请选择你要删除的项", ShadowToast.getTextOfLatestToast());
        assertEquals(rows, manager.getDownlaodVideos(false).size());
    }
}
