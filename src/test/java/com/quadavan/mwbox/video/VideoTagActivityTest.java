/*
 * Tests the tag list opened with id -1, as the detail page's "more" opens it, under Robolectric
 * with a stub server started and stopped around the test. It waits for a known title, then checks
 * the joined texts: "视频" comes first, one title is ahead of another, and the album's title is
 * absent.
 */
package com.quadavan.mwbox.video;

import android.content.Intent;

import com.quadavan.mwbox.Stubs;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.quadavan.mwbox.video.VideoScreens.texts;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoTagActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The detail page's "more" (id -1) lists the recommended videos, most liked first, without the banner. */
    @Test
    public void moreRecommendedVideos() throws Exception {
        Intent intent = VideoTagActivity_.intent(RuntimeEnvironment.getApplication()).id(-1).get();
        final VideoTagActivity activity = Robolectric.buildActivity(VideoTagActivity_.class, intent).setup().get();
        Stubs.waitUntil(() -> texts(activity.getWindow().getDecorView()).contains("新版本生物介绍"));
        String shown = texts(activity.getWindow().getDecorView());
        // startsWith on the whole joined text requires "视频" to be the first visible TextView on
        // the screen.
        assertTrue(shown, shown.startsWith("视频|"));
        assertTrue(shown, shown.indexOf("空岛生存第一集") < shown.indexOf("红石教程：活塞门"));
        assertTrue(shown, !shown.contains("红石教程视频"));
    }
}
