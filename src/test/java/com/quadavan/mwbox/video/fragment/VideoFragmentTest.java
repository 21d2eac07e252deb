/*
 * Tests the main screen's video tab under Robolectric, with a stub server started and stopped
 * around the test. mainOnTab opens the main screen on the "视频" tab, and videoTab and bannerPage
 * find the tab's fragment and its banner page among the current fragments. The test checks the
 * pager's pages, waits for the banner page's list and checks order with first(). It then changes
 * the sort through a popup and taps an album.
 */
package com.quadavan.mwbox.video.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.video.VideoCompilationListActivity_;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.quadavan.mwbox.Ui.tap;
import static com.quadavan.mwbox.news.NewsTest.mainOnTab;
import static com.quadavan.mwbox.video.VideoScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The main screen's video tab: its categories; the first shows banner, hot albums and videos newest first; the sort filter re-sorts by plays. */
    @Test
    public void videoTabListsCategoriesAndSortsVideos() throws Exception {
        FragmentActivity activity = mainOnTab("视频");
        final VideoFragment fragment = videoTab(activity);
        // The adapter may still be null at first, so the count is read only after it is set.
        Stubs.waitUntil(() -> fragment.viewPager.getAdapter() != null);
        assertEquals(3, fragment.viewPager.getAdapter().getCount());
        assertEquals("实况", fragment.viewPager.getAdapter().getPageTitle(1));

        final VideoTypeFragment page = bannerPage(fragment);
        Stubs.waitUntil(() -> texts(page.getView()).contains("精彩实况|") && texts(page.getView()).contains("红石教程：活塞门"));
        assertTrue(first(page, "空岛生存第一集", "新版本生物介绍"));

        tap(page.filterHeader.findViewById(R.id.sortTv));
        // The sort choices sit in a popup window; its content view is searched for the "按热度" text.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "按热度");
        Stubs.waitUntil(() -> first(page, "新版本生物介绍", "空岛生存第一集"));

        // a hot album opens its video list
        tap(page.getView(), "精彩实况");
        assertEquals(VideoCompilationListActivity_.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static VideoFragment videoTab(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoFragment) {
                return (VideoFragment) f;
            }
        }
        throw new AssertionError("no video tab");
    }

    private static VideoTypeFragment bannerPage(VideoFragment fragment) throws Exception {
        // Waiting first keeps an empty child list from being read as a missing banner page.
        Stubs.waitUntil(() -> !fragment.getChildFragmentManager().getFragments().isEmpty());
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (f instanceof VideoTypeFragment && ((VideoTypeFragment) f).isBannerView) {
                return (VideoTypeFragment) f;
            }
        }
        throw new AssertionError("no banner tab");
    }

    private static boolean first(VideoTypeFragment page, String a, String b) {
        String t = texts(page.getView());
        // Only text from the "精彩实况|" album text onward is compared; callers wait until it is
        // shown, because without it indexOf gives -1 and substring throws.
        t = t.substring(t.indexOf("精彩实况|"));
        // True when a is present and b is absent or after it; for "x|A|B|", (A, B) gives true and
        // (B, A) gives false.
        return t.contains(a) && (!t.contains(b) || t.indexOf(a) < t.indexOf(b));
    }
}
