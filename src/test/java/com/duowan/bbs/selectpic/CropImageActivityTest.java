/*
 * Tests CropImageActivity_ alone and inside the single-choice picker flow. The picker is
 * SelectPicActivity, reading the media store from SelectPicActivityTest.Media. The picker starts
 * the crop, the crop's result is handed back to the picker by hand, and the picker's own result is
 * then decoded. Cancelling the crop is checked on its own.
 */
package com.duowan.bbs.selectpic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Writes a 300x200 PNG into the temporary folder and returns its file Uri.
     */
    private Uri photo() throws Exception {
        File f = dir.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** In single choice a picture tapped in the grid goes through the crop; the picker returns the square JPEG. */
    @Test
    public void pickerReturnsTheCroppedPicture() throws Exception {
        // Media.paths is static and shared with SelectPicActivityTest, so it is cleared before
        // this photo is added.
        SelectPicActivityTest.Media.paths.clear();
        SelectPicActivityTest.Media.paths.add(photo().getPath());
        Robolectric.setupContentProvider(SelectPicActivityTest.Media.class, MediaStore.AUTHORITY);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The one-argument startForResult is the single-choice start.
        SelectPicActivity.startForResult(caller);
        SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(R.id.pic_recycler_view);
        // In SelectPicActivityTest two paths give three grid items, and child 2 is the second
        // path. By that layout child 1 here is the only photo.
        Ui.tap(grid.getChildAt(1));

        Intent crop = shadowOf(picker).getNextStartedActivity();
        CropImageActivity_ cropper = Robolectric.buildActivity(CropImageActivity_.class, crop).setup().get();
        // The crop is confirmed by tapping the view labelled "确定".
        Ui.tap(cropper.getWindow().getDecorView(), "确定");
        Intent result = shadowOf(cropper).getResultIntent();
        assertEquals("file", result.getData().getScheme());
        // Robolectric does not deliver results between activities, so the cropper's code and
        // intent are passed to the picker explicitly.
        shadowOf(picker).receiveResult(crop, shadowOf(cropper).getResultCode(), result);

        ArrayList<ImageItem> picked = (ArrayList<ImageItem>) shadowOf(picker).getResultIntent().getSerializableExtra("selected_pic");
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        // Only the header is decoded, which is enough for the type and size.
        jpeg.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picked.get(0).path, jpeg);
        assertEquals("image/jpeg", jpeg.outMimeType);
        assertTrue(jpeg.outWidth > 100);
        // The picker returns a JPEG wider than 100 pixels with equal sides, the square crop.
        assertEquals(jpeg.outWidth, jpeg.outHeight);
    }

    /**
     * Opens the cropper directly with the photo Uri. Tapping "取消" must finish it with
     * RESULT_CANCELED.
     */
    @Test
    public void cancelReturnsCanceled() throws Exception {
        CropImageActivity_ cropper = Robolectric.buildActivity(CropImageActivity_.class,
                CropImageActivity_.intent(RuntimeEnvironment.getApplication()).uri(photo()).get()).setup().get();
        Ui.tap(cropper.getWindow().getDecorView(), "取消");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
        assertTrue(cropper.isFinishing());
    }
}
