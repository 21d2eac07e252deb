/*
 * Tests the user's maps screen on a 400dp by 3000dp screen. GameHost signs in as 10001 and opens
 * the activity, after the test has put map 2 into that user's favourites on the server. The test
 * removes the map through its row's option button and confirm dialog, then switches to the
 * contributions tab. tearDown closes what GameHost opened before the server stops.
 */
package com.quadavan.mwbox.user;

import android.app.Dialog;
import android.view.View;

import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.map.GameHost;
import com.quadavan.stubserver.Store;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My maps: favourites and contributions of the signed-in user, unfavouriting one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class UserMapTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Closed while the stub server is still running.
        GameHost.closeAll();
        server.stop();
    }

    @Test
    public void myMapsListsFavouritesAndContributionsAndUnfavourites() throws Exception {
        GameHost.signIn(10001);
        // Marks map 2 in the record's favMaps array, which is checked again with arrayHas after
        // the map is removed.
        Store.arraySet(server.store.find("users", "uid", 10001), "favMaps", 2, true);
        UserMapActivity_ activity = GameHost.open(UserMapActivity_.class, UserMapActivity_.intent(RuntimeEnvironment.getApplication()).get());
        View root = activity.getWindow().getDecorView();
        // Waits until the favourite's title is shown.
        GameHost.waitText(root, "海底神殿");

        // Starts from the title's TextView and climbs to its row, which must be an ancestor with
        // id R.id.root.
        View row = find(root, "海底神殿");
        while (row.getId() != R.id.root) {
            row = (View) row.getParent();
        }
        // This row's option3Btn opens a confirm dialog, and its ok button confirms the removal.
        Ui.tap(row.findViewById(R.id.option3Btn));
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        // Polls the whole window's text until the title disappears.
        Stubs.waitUntil(() -> !GameHost.text(root).contains("海底神殿"));
        // The server record no longer lists map 2.
        assertFalse(Store.arrayHas(server.store.find("users", "uid", 10001), "favMaps", 2));

        // the contributions tab lists the maps the user uploaded
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager1)).setCurrentItem(1);
        // Waits for one uploaded map, then asserts another without waiting, so both are expected
        // in the same load.
        GameHost.waitText(root, "中世纪城堡");
        assertTrue(GameHost.text(root).contains("空岛生存挑战"));
    }

    /**
     * Depth-first search for the first TextView whose whole text equals label; it returns null if
     * there is none.
     */
    private static View find(View root, String label) {
        if (root instanceof android.widget.TextView && label.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = find(((android.view.ViewGroup) root).getChildAt(i), label);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
