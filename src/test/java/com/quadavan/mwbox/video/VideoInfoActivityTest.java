/*
 * Tests the video detail screen under Robolectric, with a stub server started before and stopped
 * after each test. open() builds the screen for one video id, then waits until the video item is
 * loaded and a "下载" text is shown, so each test begins on a loaded page. The tests tap controls,
 * then wait on the server's store and on the shown texts. They check counts, the signed-in user's
 * like and favourite lists, a saved download, and the intents for the tag, share and sign-in
 * screens.
 */
package com.quadavan.mwbox.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.download.DownloadManager;
import com.quadavan.mwbox.user.LoginActivity_;
import com.quadavan.mwbox.user.ShareActivity_;
import com.duowan.social.ShareBase;
import com.quadavan.stubserver.Store;
import com.quadavan.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.quadavan.mwbox.Ui.tap;
import static com.quadavan.mwbox.video.VideoScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private VideoInfoActivity open(long vid) throws Exception {
        Intent intent = VideoInfoActivity_.intent(RuntimeEnvironment.getApplication()).vid(vid).get();
        final VideoInfoActivity activity = Robolectric.buildActivity(VideoInfoActivity_.class, intent).setup().get();
        Stubs.waitUntil(() -> activity.videoItem != null && texts(activity.getWindow().getDecorView()).contains("下载"));
        return activity;
    }

    /** Play counts a play; like and favourite are stored; download saves the file and counts it; "more" and share open their screens. */
    @Test
    public void watchLikeFavouriteDownloadVideo() throws Exception {
        VideoScreens.login();
        // Binds FileDownloader's service before the screen opens, because the later download goes
        // through it.
        VideoScreens.serveDownloader();
        final JsonObject video = server.store.find("videos", "id", 6);
        final JsonObject user = server.store.find("users", "uid", 10001);
        final VideoInfoActivity activity = open(6);
        assertEquals("新版本生物介绍", activity.videoTitle.getText().toString());

        tap(activity.detailPlayer.findViewById(R.id.start));
        // A dialog may show after start; when the latest one is showing, its positive button is
        // pressed so that playback goes on and the play is counted.
        AlertDialog wifiTip = ShadowAlertDialog.getLatestAlertDialog();
        if (wifiTip != null && wifiTip.isShowing()) {
            wifiTip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Stubs.waitUntil(() -> Store.lng(video, "playCount") == 5001);

        tap(activity.findViewById(R.id.zanLl));
        Stubs.waitUntil(() -> "66".equals(activity.zanTv.getText().toString()));
        assertTrue(Store.arrayHas(user, "likeVideos", 6));

        tap(activity.detailPlayer.findViewById(R.id.favorites));
        Stubs.waitUntil(() -> Store.arrayHas(user, "favVideos", 6));

        final String url = "http://video.example/files/6.mp4";
        // Read before the tap, so the wait can look for exactly one more download.
        long downloads = Store.lng(video, "downloadCount");
        tap(activity.getWindow().getDecorView(), "下载");
        Stubs.waitUntil(() -> DownloadManager.getImpl().isDownloaded(url) && Store.lng(video, "downloadCount") == downloads + 1);
        // The saved file must be exactly 64 KiB, the length this test expects for the served
        // 6.mp4.
        assertEquals(64 * 1024, new java.io.File(DownloadManager.getImpl().createPath(url)).length());
        assertEquals("新版本生物介绍", DownloadManager.getImpl().getDownlaodVideos(false).get(0).getName());

        tap(activity.getWindow().getDecorView(), "更多");
        // getNextStartedActivity takes the next recorded start from Robolectric, so each check
        // reads the intent made by the tap just before it.
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoTagActivity_.class.getName(), more.getComponent().getClassName());
        // A default of 0 makes a missing extra fail the check instead of matching -1.
        assertEquals(-1, more.getIntExtra("id", 0));

        tap(activity.findViewById(R.id.shareTv));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity_.class.getName(), share.getComponent().getClassName());
        assertEquals("http://video.example/play/6.html", ((ShareBase) share.getSerializableExtra("share")).url);
    }

    /** A video whose title holds a percent sign opens the share sheet. */
    @Test
    public void titleWithAPercentSignIsShared() throws Exception {
        // Changed in the store before the screen opens, so the page loads the title with its
        // percent sign; no login() is done in this test.
        server.store.find("videos", "id", 6).addProperty("title", "100%通关");
        final VideoInfoActivity activity = open(6);
        tap(activity.findViewById(R.id.shareTv));
        assertEquals(ShareActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A second tap on like or favourite cancels it on the server and on the screen. */
    @Test
    public void secondTapCancelsLikeAndFavourite() throws Exception {
        VideoScreens.login();
        final JsonObject user = server.store.find("users", "uid", 10001);
        final VideoInfoActivity activity = open(5);
        tap(activity.findViewById(R.id.zanLl));
        // The like count is read from the screen: the first tap must show 73, and the second must
        // bring it back to 72.
        Stubs.waitUntil(() -> "73".equals(activity.zanTv.getText().toString()));
        tap(activity.findViewById(R.id.zanLl));
        Stubs.waitUntil(() -> "72".equals(activity.zanTv.getText().toString()));
        assertFalse(Store.arrayHas(user, "likeVideos", 5));

        final View favourite = activity.detailPlayer.findViewById(R.id.favorites);
        tap(favourite);
        Stubs.waitUntil(favourite::isSelected);
        tap(favourite);
        Stubs.waitUntil(() -> !favourite.isSelected());
        assertFalse(Store.arrayHas(user, "favVideos", 5));
        // After the add and the cancel, the stored favoriteCount must equal the value this test
        // expects.
        assertEquals(14, Store.lng(server.store.find("videos", "id", 5), "favoriteCount"));
    }

    /** A guest's like goes to sign-in and changes nothing on the server. */
    @Test
    public void guestLikeOpensLogin() throws Exception {
        final VideoInfoActivity activity = open(2);
        tap(activity.findViewById(R.id.zanLl));
        // Without login(), the tap must start the sign-in screen instead.
        assertEquals(LoginActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Read at once, with no wait: the stored likeCount must still be the expected 93.
        assertEquals(93, Store.lng(server.store.find("videos", "id", 2), "likeCount"));
    }
}
