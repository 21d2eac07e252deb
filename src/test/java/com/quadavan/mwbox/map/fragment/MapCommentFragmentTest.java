/*
 * Loads map 1 from the stub store as a MapResponse and shows its comment fragment in a bare
 * activity. The test waits for one comment under the default 热门评论 filter, checks the count and the
 * map title, and checks that a second comment is absent. It then switches the popup filter to 最新评论
 * and expects both comments and a count of 2. texts lays out the window and collects the strings
 * of the shown TextViews, and every check reads that list.
 */
package com.quadavan.mwbox.map.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.map.response.MapResponse;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments from a map's detail: its comment tab, hot comments first. */
@RunWith(RobolectricTestRunner.class)
public class MapCommentFragmentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void showsTheHotCommentsOfAMap() throws Exception {
        // Gson turns the store's raw JSON entry into the response type that the fragment's builder
        // takes.
        MapResponse map = new Gson().fromJson(server.store.find("maps", "id", 1), MapResponse.class);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MapCommentFragment_.builder().mapResponse(map).build()).commitNow();
        Stubs.waitUntil(() -> texts(host).contains("这个地图太难了，玩了三遍才过！"));
        assertTrue(texts(host).contains("共1条评论"));
        assertTrue(texts(host).contains("空岛生存挑战"));
        // a comment nobody liked is not hot; the filter's newest list has every comment
        assertFalse(texts(host).contains("求一个攻略"));
        Ui.tap(host.getWindow().getDecorView(), "热门评论");
        // The filter choices appear in a popup window, so the second tap searches the popup's
        // content view, not the activity's.
        Ui.tap(shadowOf(host.getApplication()).getLatestPopupWindow().getContentView(), "最新评论");
        Stubs.waitUntil(() -> texts(host).contains("求一个攻略"));
        assertTrue(texts(host).contains("共2条评论"));
    }

    private static List<String> texts(FragmentActivity a) {
        View root = a.getWindow().getDecorView();
        // Measures and lays out the whole window at a fixed 1080 by 4000 px on each call, so a
        // RecyclerView lays out rows that arrived since the last call; the tall height leaves room
        // for many rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Only shown TextViews count, so a hidden view holding the same text does not match.
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        // The instanceof check sits in the loop condition, so a leaf view runs no iteration.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
