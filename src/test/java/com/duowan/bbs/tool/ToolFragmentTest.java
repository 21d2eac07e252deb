/*
 * Tests the tools page inside PageFrameActivity. A plain caller activity launches the page with
 * the fragment class name. The intent that Robolectric records on the caller's shadow is then
 * built into the real PageFrameActivity. setUp and tearDown give each test its own started and
 * stopped StubServer. The favourites test writes its record into the server store before the page
 * is built, because the page reads the store while it loads.
 */
package com.duowan.bbs.tool;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.ForumLogin;
import com.quadavan.library.activity.PageFrameActivity;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolFragmentTest {

    /**
     * Started before each test and stopped after it. The tests also read and seed its store
     * directly.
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

    /** The forum app's tools page, in PageFrameActivity, lists every tool from the tool server; a tapped tool opens its page. */
    @Test
    public void listsAllTools() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric does not carry out the launch. The started intent is taken from the caller's
        // shadow and built into a PageFrameActivity on the next line.
        PageFrameActivity.launchActivity(caller, ToolFragment_.class.getName(), null);
        PageFrameActivity a = Robolectric.buildActivity(PageFrameActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // recyclerView1 holds every tool, while recyclerView (used in the favourites test) holds
        // only the favourites.
        RecyclerView all = a.findViewById(R.id.recyclerView1);
        ForumLogin.until(() -> all.getAdapter().getItemCount() == 3);
        // Matching the shown count of 3 against the store's tools list shows the page lists every
        // stored tool, not a subset.
        assertEquals(3, server.store.list("tools").size());
        // getChildAt only returns rows that have been laid out, so the test waits for at least one
        // child before tapping position 0.
        ForumLogin.until(() -> all.getChildCount() > 0);
        Ui.tap(all.getChildAt(0));
        // A tapped tool opens WebActivity_ rather than an in-app screen.
        assertEquals(com.duowan.bbs.WebActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logged in, the upper grid lists the tools the user favourited on the tool server. */
    @Test
    public void listsFavouriteTools() throws Exception {
        ForumLogin.as(10001);
        // One favourites record for box uid 10001 whose tools array holds the single id 2, so the
        // favourites grid must end with exactly 1 item.
        com.google.gson.JsonObject favourites = new com.google.gson.JsonObject();
        favourites.addProperty("uid", 10001);
        favourites.add("tools", new com.google.gson.JsonArray());
        favourites.getAsJsonArray("tools").add(2);
        // Added before the page is built, so the first load already sees the favourite.
        server.store.list("toolFavorites").add(favourites);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageFrameActivity.launchActivity(caller, ToolFragment_.class.getName(), null);
        PageFrameActivity a = Robolectric.buildActivity(PageFrameActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView favoured = a.findViewById(R.id.recyclerView);
        ForumLogin.until(() -> favoured.getAdapter().getItemCount() == 1);
        assertEquals(android.view.View.VISIBLE, favoured.getVisibility());
    }
}
