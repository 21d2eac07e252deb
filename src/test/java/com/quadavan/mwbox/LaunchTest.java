/*
 * Follows the launch path end to end against the stub server. The test opens ShowPagerActivity,
 * moves to index 3 and taps the enter view through Ui.tap, which fails unless a user could touch
 * it. It then takes the intent Robolectric recorded and builds MainActivity_ from it. Finally it
 * polls the main looper until the pager sits on index 2, a MapFragment inside HomeFragment has a
 * view, and that fragment's list holds more than two items.
 */
package com.quadavan.mwbox;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quadavan.mwbox.map.fragment.HomeFragment;
import com.quadavan.mwbox.map.fragment.MapFragment;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's welcome pages lead to the main screen, home tab selected, its map list from the server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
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
    public void welcomePagesOpenMainActivityOnTheHomeMapList() throws Exception {
        ShowPagerActivity show = Robolectric.buildActivity(ShowPagerActivity.class).setup().get();
        View enter = show.findViewById(R.id.bottom);
        ((ViewPager) show.findViewById(R.id.viewPager)).setCurrentItem(3);
        // Ui.tap would fail if the enter view weren't visible on this page.
        assertEquals(View.VISIBLE, enter.getVisibility());
        Ui.tap(enter);
        // Robolectric records a started activity instead of launching it, so the next screen is
        // built by hand from this intent.
        Intent next = shadowOf(show).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(show.isFinishing());

        // Building from the recorded intent passes on whatever extras the welcome screen set.
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class, next).setup();
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.viewPager);
        // Polled, because the pager may only reach index 2 after the looper has run.
        Stubs.waitUntil(() -> pager.getCurrentItem() == 2);
        // One-element array so the lambda can hand the fragment it finds back to the test.
        final MapFragment[] maps = new MapFragment[1];
        Stubs.waitUntil(() -> {
            for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeFragment) {
                    for (Fragment c : f.getChildFragmentManager().getFragments()) {
                        // Only a MapFragment whose view has been created counts, since its
                        // RecyclerView is read next.
                        if (c instanceof MapFragment && c.getView() != null) maps[0] = (MapFragment) c;
                    }
                }
            }
            return maps[0] != null;
        });
        RecyclerView list = (RecyclerView) maps[0].getView().findViewById(R.id.recyclerView);
        // Waits for an adapter that reports more than two items.
        Stubs.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
    }
}
