/*
 * Checks, under Robolectric with a stub server running for each test, that the forum's image
 * gallery opens on the picture the caller named. The caller activity is there only to capture the
 * intent ImageGalleryActivity.start sends. The test then builds the gallery from that intent and
 * reads its page label and its pager position.
 */
package com.duowan.bbs.bbs;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {

    /**
     * Started by Stubs.startServer before each test and stopped after it.
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The old forum gallery opens at the tapped picture of the post's pictures and counts them. */
    @Test
    public void opensAtTappedPicture() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://img.example/thread/2_1.png", "http://img.example/thread/2_2.png"));
        // The second URL is passed as the current one, so the gallery should open at index 1 of 2.
        // The label then reads "2/2" (one-based) and the pager item is 1 (zero-based).
        ImageGalleryActivity.start(caller, urls.get(1), urls);
        ImageGalleryActivity a = Robolectric.buildActivity(ImageGalleryActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        Ui.assertShown(a.findViewById(R.id.image_gallery_page));
        assertEquals("2/2", ((TextView) a.findViewById(R.id.image_gallery_page)).getText().toString());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.image_gallery_view_pager)).getCurrentItem());
    }
}
