/*
 * Tests the multi-choice picture picker, SelectPicActivity, over a content provider registered
 * under MediaStore.AUTHORITY. The provider is filled from the static Media.paths, which
 * CropImageActivityTest reuses. The test writes two PNGs and lists them in the provider, then
 * ticks one picture in the grid and confirms. It then reads the selected_pic result.
 */
package com.duowan.bbs.selectpic;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.duowan.bbs.R;
import com.duowan.bbs.selectpic.bean.ImageItem;
import com.quadavan.mwbox.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectPicActivityTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The emulated device's media store: the pictures written by the test, newest first. */
    public static class Media extends ContentProvider {
        /**
         * The paths are shared by every query and by both test classes, so callers clear the list
         * before filling it.
         */
        static final ArrayList<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * The uri, projection, selection and sort are ignored. Every path is returned under the
         * DATA column, in list order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String p : paths) {
                c.addRow(new Object[]{p});
            }
            return c;
        }
        /**
         * The other operations do nothing, because the picker only queries.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The picker lists the device's pictures; one ticked and confirmed is returned. */
    @Test
    public void picksAPictureFromTheDevice() throws Exception {
        Media.paths.clear();
        // Writes two 40x30 PNGs into the temporary folder.
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = new File(dir.getRoot(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Media.paths.add(f.getPath());
        }
        // The provider is registered under the media store authority, so the picker's queries
        // reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty list means that nothing is ticked yet.
        SelectPicActivity.startForResult(caller, new ArrayList<ImageItem>());
        ActivityController<SelectPicActivity> c = Robolectric.buildActivity(SelectPicActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        RecyclerView grid = c.get().findViewById(R.id.pic_recycler_view);
        // Two pictures give 3 grid items, one more than the paths.
        assertEquals(3, grid.getAdapter().getItemCount());
        // Ticks the picture at grid child 2.
        Ui.tap(grid.getChildAt(2).findViewById(R.id.btn_select));
        Ui.tap(c.get().findViewById(R.id.btn_comfirm));

        ArrayList<ImageItem> picked = (ArrayList<ImageItem>) shadowOf(c.get()).getResultIntent().getSerializableExtra("selected_pic");
        assertEquals(1, picked.size());
        // Child 2 maps to paths.get(1): picture i sits at child i + 1.
        assertEquals(Media.paths.get(1), picked.get(0).path);
    }
}
