/*
 * Replaces the stub server's tab-2 banners with five built ones and lets a NewsHeader load them
 * into its cycling pager. It then shows and taps each page in turn and records which activity each
 * tap started. setUp starts a fresh stub server before every test and tearDown stops it, so each
 * test begins from the store that Stubs seeds.
 */
package com.quadavan.mwbox.news.view;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.stubserver.Store;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsHeaderTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A banner opens the screen of its bType: 1 map, 3 video, 5 news album (only with its album), 7 web page. */
    @Test
    public void bannerOpensTheScreenOfItsType() throws Exception {
        List<JsonObject> banners = server.store.list("banners");
        // Only tab-2 banners are dropped, so the pager should end up with exactly the five added
        // below; a leftover tab-2 banner would break the child count awaited later.
        banners.removeIf(b -> Store.lng(b, "tab") == 2);
        banners.add(banner("{bType:1,bid:3}"));
        banners.add(banner("{bType:3,bid:2}"));
        banners.add(banner("{bType:5,album:{id:3,name:'新手攻略合集'}}"));
        banners.add(banner("{bType:7,url:'http://www.example/act.html'}"));
        // This bType 5 banner has no album, so its tap must start nothing: five pages are tapped
        // but only four activities are expected.
        banners.add(banner("{bType:5}"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsHeader header = NewsHeader_.build(activity);
        activity.setContentView(header);
        header.onRefresh();
        ViewPager pager = header.findViewById(R.id.cycleBannerPager);
        // onRefresh loads the banners asynchronously, so the test waits until all five page views
        // exist before tapping.
        Stubs.waitUntil(() -> pager.getChildCount() == 5);

        List<String> opened = new ArrayList<>();
        String url = null;
        for (int p = 0; p < 5; p++) {
            pager.setCurrentItem(p, false);
            for (int i = 0; i < pager.getChildCount(); i++) {
                // The page on screen is the child whose left edge equals the pager's scroll
                // offset, because setCurrentItem without smooth scrolling moves the offset there
                // at once.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    Ui.tap(pager.getChildAt(i));
                }
            }
            // getNextStartedActivity consumes the intent, so each pass sees only what its own tap
            // started, or null for the album-less banner.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                // Keeps the simple class name, e.g. "com.x.WebActivity_" becomes "WebActivity_".
                opened.add(next.getComponent().getClassName().replaceAll(".*\\.", ""));
                // Keeps the last url seen across passes; the assertion expects the web banner's
                // url.
                url = next.hasExtra("url") ? next.getStringExtra("url") : url;
            }
        }
        // Sorting makes the check independent of the order in which pages were tapped.
        Collections.sort(opened);
        assertEquals(Arrays.asList("MapInfoActivity_", "NewsCompilationListActivity_", "VideoInfoActivity_", "WebActivity_"), opened);
        assertEquals("http://www.example/act.html", url);
    }

    private static JsonObject banner(String json) {
        JsonObject b = new JsonParser().parse(json).getAsJsonObject();
        // Every built banner is tagged tab 2, the same tab cleared above, and given a cover image
        // url.
        b.addProperty("tab", 2);
        b.addProperty("cover", "http://img.example/banner.png");
        return b;
    }
}
