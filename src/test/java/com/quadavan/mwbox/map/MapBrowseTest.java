package com.quadavan.mwbox.map;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.map.fragment.HomeFragment_;
import com.quadavan.mwbox.map.fragment.MapCompilationFragment_;
import com.quadavan.mwbox.map.fragment.MapFragment;
import com.quadavan.stubserver.Store;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M1 browse and filter maps, M2 map detail and favourite, M8 albums, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class MapBrowseTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void tearDown() throws Exception {
        GameHost.closeAll();
        server.stop();
    }

    @Test
    public void homeTabListsMapsAndFiltersByType() throws Exception {
        GameHost.Host host = GameHost.host(HomeFragment_.builder().type(1).build());
        GameHost.waitText(host.getWindow().getDecorView(), "空岛生存挑战");

        // the floating filter bar: type 建筑 (2) leaves only the building maps
        host.findViewById(R.id.filterFl).findViewById(R.id.typeTv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView(), "建筑");
        Stubs.waitUntil(() -> mapList(host).contains("海底神殿") && !mapList(host).contains("空岛生存挑战"));
        assertTrue(mapList(host).contains("中世纪城堡"));
        assertFalse(mapList(host).contains("红石自动农场"));
    }

    @Test
    public void mapDetailShowsTheMapAndStoresTheFavourite() throws Exception {
        GameHost.signIn(10002);
        final MapInfoActivity_ activity = GameHost.open(MapInfoActivity_.class,
                MapInfoActivity_.intent(RuntimeEnvironment.getApplication()).mapId(1).get());
        Stubs.waitUntil(() -> GameHost.text(activity.getWindow().getDecorView()).contains("空岛生存挑战"));
        assertTrue(GameHost.text(activity.getWindow().getDecorView()).contains("作者：方块建筑师"));

        activity.findViewById(R.id.right).performClick();
        Stubs.waitUntil(() -> activity.findViewById(R.id.right).isSelected());
        assertTrue(Store.arrayHas(server.store.find("users", "uid", 10002), "favMaps", 1));
        activity.findViewById(R.id.right).performClick();
        Stubs.waitUntil(() -> !activity.findViewById(R.id.right).isSelected());
        assertFalse(Store.arrayHas(server.store.find("users", "uid", 10002), "favMaps", 1));
    }

    @Test
    public void albumTabSubscribesAndOpensAnAlbumsMaps() throws Exception {
        GameHost.signIn(10003);
        GameHost.Host host = GameHost.host(MapCompilationFragment_.builder().type(1).build());
        final View root = host.getWindow().getDecorView();
        Stubs.waitUntil(() -> GameHost.text(root).contains("生存地图合集"));

        View row = (View) find(root, "生存地图合集").getParent();
        row.findViewById(R.id.subscribe).performClick();
        Stubs.waitUntil(() -> row.findViewById(R.id.subscribe).isActivated());
        assertTrue(Store.arrayHas(server.store.find("users", "uid", 10003), "subAlbums", 1));

        row.performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        final View album = GameHost.open(MapCompilationListActivity_.class, open)
                .getWindow().getDecorView();
        GameHost.waitText(album, "中世纪城堡");
        assertFalse(GameHost.text(album).contains("现代都市"));
    }

    /** The texts of the home tab's map list. */
    private static String mapList(GameHost.Host host) {
        for (Fragment f : host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof MapFragment && f.getView() != null) {
                return GameHost.text(f.getView().findViewById(R.id.recyclerView));
            }
        }
        return "";
    }

    /** Clicks the view whose text is label, or its nearest clickable parent. */
    static void click(View root, String label) {
        View v = find(root, label);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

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
