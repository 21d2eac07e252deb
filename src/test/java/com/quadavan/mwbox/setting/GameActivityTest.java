/*
 * setUp creates data folders for two game packages under the miniplay directory, so both count as
 * present. The tests then read and write the "game_folder" preference. The first picks the 4399
 * row in GameActivity and checks that both the preference and MapManger's game path follow the
 * choice. The second runs the application's initGameData with a saved package whose folder exists
 * and with one whose folder does not.
 */
package com.quadavan.mwbox.setting;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.minibox.activity.map.MapManger;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Ui;
import com.quadavan.mwbox.common.util.PathManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private static final String OFFICIAL = "com.minitech.miniworld";
    private static final String M4399 = "com.minitech.miniworld.m4399";

    @Before
    public void setUp() {
        // the game's data folders, one per installed platform package
        new File(PathManager.getMiniplayDir(), OFFICIAL + "/data").mkdirs();
        new File(PathManager.getMiniplayDir(), M4399 + "/data").mkdirs();
    }

    @Test
    public void choosingAPlatformSavesItAndPointsTheMapScanAtIt() {
        // The official package is saved first, so tapping the 4399 row is a real change.
        SharedPrefUtils.put("game_folder", OFFICIAL);
        GameActivity activity = Robolectric.buildActivity(GameActivity_.class,
                GameActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        ViewGroup rows = activity.findViewById(R.id.checkLl);
        assertEquals(2, rows.getChildCount());
        // The rows' order is not assumed: pick is the index, 0 or 1, of the row whose value text
        // is the 4399 package.
        int pick = M4399.contentEquals(((TextView) rows.getChildAt(0).findViewById(R.id.valueTv)).getText()) ? 0 : 1;
        assertEquals("4399", ((TextView) rows.getChildAt(pick).findViewById(R.id.nameTv)).getText().toString());

        Ui.tap(rows.getChildAt(pick));
        // After the tap, both the preference and the map scanner's path must point at the 4399
        // package's data folder.
        assertEquals(M4399, SharedPrefUtils.get("game_folder", ""));
        assertTrue(MapManger.getInstance().gamePath.endsWith(M4399 + File.separator + "data"));
    }

    @Test
    public void theScanKeepsASavedPlatformThatIsThereAndOtherwiseTakesAFolderThatIs() {
        SharedPrefUtils.put("game_folder", M4399);
        // A saved package whose folder exists is kept as the selected package.
        MwBoxApplication.getInstance().initGameData();
        assertEquals(M4399, MwBoxApplication.selectPackageName);

        // No folder exists for this package, so initGameData must select one whose folder is
        // present and write it back to the preference.
        SharedPrefUtils.put("game_folder", "com.uninstalled.game");
        MwBoxApplication.getInstance().initGameData();
        assertTrue(MwBoxApplication.gameFolder.contains(MwBoxApplication.selectPackageName));
        assertEquals(MwBoxApplication.selectPackageName, SharedPrefUtils.get("game_folder", ""));
    }
}
