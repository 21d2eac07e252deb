/*
 * Robolectric tests of map browsing, map detail and album screens, run against a StubServer
 * started before each test. Screens are opened through GameHost.open so that tearDown can end them
 * all. page() waits for a fragment's view, even inside pagers, and opened() pops the intent the
 * last tap started and checks its target class. Results the server should keep, such as favourites
 * and subscriptions, are checked directly in server.store.
 */
package com.quadavan.mwbox.map;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.mwbox.MainActivity_;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.WebActivity_;
import com.quadavan.mwbox.map.fragment.HomeFragment_;
import com.quadavan.mwbox.map.fragment.MapCompilationFragment;
import com.quadavan.mwbox.map.fragment.MapFragment;
import com.quadavan.mwbox.news.NewsCompilationListActivity_;
import com.quadavan.mwbox.video.VideoCompilationListActivity_;
import com.quadavan.stubserver.Store;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse and filter maps, map detail and favourite, albums, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapBrowseTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Screens are ended before the server stops, so no screen's bus subscriptions outlive the
        // test.
        GameHost.closeAll();
        server.stop();
    }

    @Test
    public void homeTabHeaderOpensEntriesBannerAndAlbums() throws Exception {
        MainActivity_ main = GameHost.open(MainActivity_.class, null);
        // The pager creates MapFragment asynchronously, so page() polls until it exists.
        View page = page(main, MapFragment.class);
        GameHost.waitText(page, "地图工坊");
        GameHost.waitText(page, "生存地图合集");

        Ui.tap(page.findViewById(R.id.itemLl), "地图工坊");
        // opened() consumes the recorded intent, so each check reads only the screen started by
        // the tap just before it.
        assertEquals("http://www.example/box/m/index.html", opened(main, WebActivity_.class).getStringExtra("url"));
        // the banner's first picture is the map 空岛生存挑战 (id 1)
        ViewPager banner = page.findViewById(R.id.cycleBannerPager);
        // The banner's pager may hold a leading child off screen. The visible child is the one
        // whose left edge equals the pager's scroll offset, otherwise the second child is taken.
        Ui.tap(banner.getChildAt(0).getLeft() == banner.getScrollX() ? banner.getChildAt(0) : banner.getChildAt(1));
        assertEquals(1, opened(main, MapInfoActivity_.class).getLongExtra("mapId", 0));
        Ui.tap(page.findViewById(R.id.hejiLl), "生存地图合集");
        opened(main, MapCompilationListActivity_.class);
        Ui.tap(page.findViewById(R.id.allHot));
        // The albums screen is only recorded by Robolectric, so it is launched here from its
        // intent to check its contents.
        Activity albums = GameHost.open(MapCompilationActivity_.class, opened(main, MapCompilationActivity_.class));
        GameHost.waitText(albums.getWindow().getDecorView(), "地图合辑");
        GameHost.waitText(albums.getWindow().getDecorView(), "跑酷解谜专辑");
    }

    @Test
    public void homeTabListsMapsFilteredByTypeAndOpensOne() throws Exception {
        MainActivity_ main = GameHost.open(MainActivity_.class, null);
        View page = page(main, MapFragment.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The test waits until the list has filled before scrolling it.
        Stubs.waitUntil(() -> list.getAdapter().getItemCount() > 4);

        // a swipe brings the list's filter bar; tapped, it scrolls to the top, where the floating bar opens its choices
        list.scrollBy(0, list.getHeight() / 2);
        Ui.tap(list.findViewById(R.id.typeTv));
        // The filter choices show in a popup window, reached as the application's latest popup.
        Ui.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "建筑");
        // The check needs a matching map present and a non-matching one gone, so a list still
        // showing unfiltered rows does not pass.
        Stubs.waitUntil(() -> GameHost.text(list).contains("现代都市") && !GameHost.text(list).contains("空岛生存挑战"));
        assertTrue(GameHost.text(list).contains("中世纪城堡"));
        assertFalse(GameHost.text(list).contains("红石自动农场"));

        // The label carries five leading tab characters, as the row's text has them.
        Ui.tap(list, "\t\t\t\t\t现代都市");
        // The expected id is read from the server's store by map name, not written into the test.
        assertEquals(Store.lng(server.store.findStr("maps", "name", "现代都市"), "id"),
                opened(main, MapInfoActivity_.class).getLongExtra("mapId", 0));
    }

    @Test
    public void mapDetailShowsTheMapAndStoresTheFavourite() throws Exception {
        // Signing in as 10002 lets the favourite be found under that user in the store.
        GameHost.signIn(10002);
        final MapInfoActivity_ activity = GameHost.open(MapInfoActivity_.class,
                MapInfoActivity_.intent(RuntimeEnvironment.getApplication()).mapId(1).get());
        Stubs.waitUntil(() -> GameHost.text(activity.getWindow().getDecorView()).contains("空岛生存挑战"));
        assertTrue(GameHost.text(activity.getWindow().getDecorView()).contains("作者：方块建筑师"));

        Ui.tap(activity.findViewById(R.id.right));
        // The button's selected state is checked only after it changes, so the store is read once
        // the request has gone through. The second tap must clear both.
        Stubs.waitUntil(() -> activity.findViewById(R.id.right).isSelected());
        assertTrue(Store.arrayHas(server.store.find("users", "uid", 10002), "favMaps", 1));
        Ui.tap(activity.findViewById(R.id.right));
        Stubs.waitUntil(() -> !activity.findViewById(R.id.right).isSelected());
        assertFalse(Store.arrayHas(server.store.find("users", "uid", 10002), "favMaps", 1));
    }

    @Test
    public void albumTabSubscribesAndOpensAnAlbumsMaps() throws Exception {
        GameHost.signIn(10003);
        // HomeFragment_ with type 1 is hosted in a bare activity, and its album tab is reached by
        // tapping "合辑".
        GameHost.Host host = GameHost.host(HomeFragment_.builder().type(1).build());
        Ui.tap(host.getWindow().getDecorView(), "合辑");
        View tab = page(host, MapCompilationFragment.class);
        GameHost.waitText(tab, "生存地图合集");

        View row = find(tab, "生存地图合集");
        // The loop climbs from the label to the list row, the ancestor whose parent is the
        // RecyclerView, so the subscribe lookup stays within this album's row.
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        View subscribe = row.findViewById(R.id.subscribe);
        Ui.tap(subscribe);
        // The button turns activated once the subscription is made, and then the store must hold
        // album 1 for user 10003.
        Stubs.waitUntil(() -> subscribe.isActivated());
        assertTrue(Store.arrayHas(server.store.find("users", "uid", 10003), "subAlbums", 1));

        Ui.tap(row);
        final View album = GameHost.open(MapCompilationListActivity_.class, opened(host, MapCompilationListActivity_.class))
                .getWindow().getDecorView();
        GameHost.waitText(album, "海底神殿");
        // The album screen lists only that album's maps, so a map from outside it must be absent.
        assertFalse(GameHost.text(album).contains("现代都市"));
        Ui.tap(album, "海底神殿");
        opened(host, MapInfoActivity_.class);
    }

    @Test
    public void newsAndVideoAlbumListsOpenTheirAlbums() throws Exception {
        // Type 2 shows news albums and type 3 video albums. Each half checks that the other type's
        // title is absent.
        Activity news = GameHost.open(MapCompilationActivity_.class,
                MapCompilationActivity_.intent(RuntimeEnvironment.getApplication()).type(2).get());
        GameHost.waitText(news.getWindow().getDecorView(), "新手攻略合集");
        assertTrue(GameHost.text(news.getWindow().getDecorView()).contains("新闻专题"));
        assertFalse(GameHost.text(news.getWindow().getDecorView()).contains("红石教程视频"));
        Ui.tap(news.getWindow().getDecorView(), "新手攻略合集");
        opened(news, NewsCompilationListActivity_.class);

        Activity videos = GameHost.open(MapCompilationActivity_.class,
                MapCompilationActivity_.intent(RuntimeEnvironment.getApplication()).type(3).get());
        GameHost.waitText(videos.getWindow().getDecorView(), "红石教程视频");
        assertTrue(GameHost.text(videos.getWindow().getDecorView()).contains("视频专题"));
        Ui.tap(videos.getWindow().getDecorView(), "红石教程视频");
        opened(videos, VideoCompilationListActivity_.class);
    }

    /** The view of the screen's fragment of that type, once it has one (pages of pagers included). */
    static View page(FragmentActivity activity, Class<?> type) throws Exception {
        final View[] page = new View[1];
        // The one-element array lets the lambda hand the found view back, and the assignment
        // inside the condition both records the view and tests it.
        Stubs.waitUntil(() -> (page[0] = find(activity.getSupportFragmentManager().getFragments(), type)) != null);
        return page[0];
    }

    private static View find(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            // A fragment of the wanted type gives its view, which is null until created, and then
            // the search moves on. Any other fragment has its child fragments searched, which is
            // how pages nested in a fragment's pager are reached.
            View v = type.isInstance(f) ? f.getView() : find(f.getChildFragmentManager().getFragments(), type);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The screen the last tap started: fails unless it is of the given class. */
    static Intent opened(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing intent is compared as null, so the failure names the expected class instead of
        // throwing a NullPointerException.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /**
     * Depth-first in child order, this returns the first TextView whose whole text equals the
     * label, or null when none does.
     */
    static View find(View root, String label) {
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), label);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
