/*
 * Drives the search activity against the stub server. searchFor types a key into the edit field
 * and taps the search icon, and both tests search only through it. Search history is read back
 * through SharedPrefUtils under "search_history". The first test reaches search through the intent
 * started by the news tab. The second builds the search screen directly to check empty keys, the
 * history's ordering and cap, the no-result hint and clearing.
 */
package com.quadavan.mwbox.search;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.news.NewsInfoActivity_;
import com.quadavan.mwbox.news.fragment.NewsFragment_;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.quadavan.mwbox.news.NewsTest.find;
import static com.quadavan.mwbox.news.NewsTest.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The box search, with its history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The news tab's search button opens the search; a key shows the users, maps, news and videos found by it. */
    @Test
    public void searchFindsAllKindsFromTheNewsTab() throws Exception {
        // host and find come from NewsTest; here host yields an Activity holding the news
        // fragment, and find looks up a view by its text.
        Activity tab = host(NewsFragment_.builder().build());
        Ui.tap(tab.findViewById(R.id.search));
        // The search activity is built from the very intent the tab started, so it receives
        // whatever extras the tab put on it.
        Activity search = Robolectric.buildActivity(SearchActivity_.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        searchFor(search, "红石");
        // Waiting on both a news title and a user ensures results of more than one kind have
        // arrived before the immediate checks below.
        Stubs.waitUntil(() -> find(search, "红石教程：活塞门") != null && find(search, "用户 1") != null);
        assertNotNull(find(search, "红石小能手"));
        // The leading tab characters are part of the expected text exactly as the screen shows it.
        assertNotNull(find(search, "\t\t\t\t\t红石自动农场"));
        assertNotNull(find(search, "视频 1"));
        // Tapping a news result by its title must start the news detail activity.
        Ui.tap(search.getWindow().getDecorView(), "红石入门：自动门的做法");
        assertEquals(NewsInfoActivity_.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    /** History: newest first, a repeated key moves to the front, at most 10, cleared by "clear"; an empty key searches nothing; no result shows the hint. */
    @Test
    public void historyRulesEmptyKeyAndNoResult() throws Exception {
        Activity search = Robolectric.buildActivity(SearchActivity_.class).setup().get();
        // A key of only spaces counts as empty: the normal view stays visible and nothing is saved
        // to history.
        searchFor(search, "   ");
        assertEquals(View.VISIBLE, search.findViewById(R.id.normalLl).getVisibility());
        assertEquals(0, SharedPrefUtils.getDataList("search_history").size());

        // Trace: after k1 to k11 the cap of 10 keeps k11 down to k2, newest first; searching k5
        // again moves it to the front, giving k5, k11 to k6, then k4 to k2.
        for (String key : new String[]{"k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9", "k10", "k11", "k5"}) {
            searchFor(search, key);
        }
        assertEquals(Arrays.asList("k5", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"),
                SharedPrefUtils.getDataList("search_history"));
        // None of these keys matches anything in the store, so the no-result hint appears.
        Stubs.waitUntil(() -> find(search, "没有找到任何结果哦~\n换个关键词试试") != null);

        ((TextView) search.findViewById(R.id.editText)).setText("");
        assertEquals(10, ((android.view.ViewGroup) search.findViewById(R.id.flowLayout)).getChildCount());
        // clear must empty both the shown chips and the stored list.
        Ui.tap(search.findViewById(R.id.clear));
        assertEquals(0, ((android.view.ViewGroup) search.findViewById(R.id.flowLayout)).getChildCount());
        assertEquals(0, SharedPrefUtils.getDataList("search_history").size());
    }

    /**
     * The key is set before the tap so that the search runs with this key.
     */
    static void searchFor(Activity search, String key) {
        ((TextView) search.findViewById(R.id.editText)).setText(key);
        Ui.tap(search.findViewById(R.id.searchIv));
    }
}
