/*
 * Drives SearchActivity_ against a local StubServer started and stopped around each test. Results
 * and labels are found by their text with NewsTest.find. Stubs.waitUntil polls for asynchronous
 * answers. The tests read the server's hotWords records to see how each search is counted.
 */
package com.duowan.bbs.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.PostDetailActivity_;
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
import org.robolectric.RuntimeEnvironment;

import static com.quadavan.mwbox.news.NewsTest.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The forum search. */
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

    /** A hot word searches threads (counted among the hot words), the user tab finds users, a thread opens. */
    @Test
    public void hotWordSearchesThreadsAndUsers() throws Exception {
        Intent intent = SearchActivity_.intent(RuntimeEnvironment.getApplication()).get();
        Activity search = Robolectric.buildActivity(SearchActivity_.class, intent).setup().get();
        // Both hot words must be shown before one is tapped.
        Stubs.waitUntil(() -> find(search, "红石") != null && find(search, "城堡") != null);
        Ui.tap(search.getWindow().getDecorView(), "红石");
        Stubs.waitUntil(() -> find(search, "红石电路求助：为什么我的门打不开") != null);
        // The sort field of the tapped word holds 3 after this search, and Store.lng reads it as a
        // number.
        assertEquals(3, Store.lng(server.store.findStr("hotWords", "word", "红石"), "sort"));

        Ui.tap(search.getWindow().getDecorView(), "红石电路求助：为什么我的门打不开");
        Intent thread = shadowOf(search).getNextStartedActivity();
        assertEquals(PostDetailActivity_.class.getName(), thread.getComponent().getClassName());
        // The thread tapped in the results is opened by its tid, 46072103.
        assertEquals(46072103, thread.getIntExtra("tid", 0));

        // The user tab, labelled "用户", searches users with the same key.
        Ui.tap(search.getWindow().getDecorView(), "用户");
        Stubs.waitUntil(() -> find(search, "红石小能手") != null);
    }

    /** An empty key searches nothing; a key with no result shows the empty state and still counts as a hot word. */
    @Test
    public void emptyKeyAndNoResult() throws Exception {
        Activity search = Robolectric.buildActivity(SearchActivity_.class).setup().get();
        ((TextView) search.findViewById(R.id.editText)).setText("  ");
        Ui.tap(search.findViewById(R.id.searchIv));
        assertEquals(View.VISIBLE, search.findViewById(R.id.normalLl).getVisibility());

        ((TextView) search.findViewById(R.id.editText)).setText("没有这个词");
        Ui.tap(search.findViewById(R.id.searchIv));
        // "暂无数据" is the empty-state text that this result list shows.
        Stubs.waitUntil(() -> find(search, "暂无数据") != null);
        assertEquals(View.GONE, search.findViewById(R.id.normalLl).getVisibility());
        // A word not known before is stored with sort 1, and the list then holds 4 words.
        assertEquals(1, Store.lng(server.store.findStr("hotWords", "word", "没有这个词"), "sort"));
        assertEquals(4, server.store.list("hotWords").size());
    }
}
