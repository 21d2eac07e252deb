/*
 * Tests the album video list screen under Robolectric, with a stub server started before and
 * stopped after each test. The test signs in user 10001 and builds the screen from album 4, read
 * out of the server's store. It waits for the list to fill and checks which titles are shown. Then
 * it taps subscribe and waits for the change in both the store and the screen's text.
 */
package com.quadavan.mwbox.video;

import android.content.Intent;

import com.google.gson.Gson;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.map.response.HotAlbumItem;
import com.quadavan.stubserver.Store;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.quadavan.mwbox.Ui.tap;
import static com.quadavan.mwbox.video.VideoScreens.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoCompilationListActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A video album (as getVideoHotAlbums gives it) lists the videos of its tag, and subscribing is stored. */
    @Test
    public void albumListsItsVideosAndSubscribes() throws Exception {
        VideoScreens.login();
        // Gson turns the store's album record into the HotAlbumItem that the intent carries.
        HotAlbumItem album = new Gson().fromJson(server.store.find("albums", "id", 4), HotAlbumItem.class);
        Intent intent = VideoCompilationListActivity_.intent(RuntimeEnvironment.getApplication()).albumItem(album).get();
        final VideoCompilationListActivity activity = Robolectric.buildActivity(VideoCompilationListActivity_.class, intent).setup().get();
        Stubs.waitUntil(() -> texts(activity.getWindow().getDecorView()).contains("新版本生物介绍"));
        String shown = texts(activity.getWindow().getDecorView());
        // The trailing "|" from texts() means the text must end there, so a longer title that
        // begins with these words does not count.
        assertTrue(shown, shown.contains("红石教程视频|") && shown.contains("建筑教程：现代别墅"));
        assertFalse(shown, shown.contains("空岛生存第一集"));

        tap(activity.getWindow().getDecorView().findViewById(R.id.subscribe));
        Stubs.waitUntil(() -> Store.arrayHas(server.store.find("users", "uid", 10001), "subAlbums", 4));
        Stubs.waitUntil(() -> texts(activity.getWindow().getDecorView()).contains("已订阅"));
    }
}
