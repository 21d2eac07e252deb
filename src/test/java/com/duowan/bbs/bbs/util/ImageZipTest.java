/*
 * Checks that ImageZip.ratioImage writes a copy of a picture, fitted into 1080x1080, into the
 * temporary folder, by decoding the file it returns and reading its width and height from the
 * options; png makes blank pictures of a chosen size.
 */
package com.duowan.bbs.bbs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageZipTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** A picture is shrunk into the bounds keeping its ratio; a small one keeps its size. */
    @Test
    public void compressesIntoBounds() throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        BitmapFactory.decodeFile(ImageZip.ratioImage(png(3000, 1000), dir.getRoot().getPath(), 1080, 1080), o);
        // 3000x1000 is scaled by 1080/3000 = 0.36, giving 1080x360, so the ratio stays 3:1.
        assertEquals(1080, o.outWidth);
        assertEquals(360, o.outHeight);

        // The same options object is reused; this decode overwrites its sizes. 400x300 already
        // fits, so it is not enlarged.
        BitmapFactory.decodeFile(ImageZip.ratioImage(png(400, 300), dir.getRoot().getPath(), 1080, 1080), o);
        assertEquals(400, o.outWidth);
        assertEquals(300, o.outHeight);
    }

    private String png(int w, int h) throws Exception {
        // A name built from the size keeps each picture in its own file, since newFile fails on a
        // name already used.
        File f = dir.newFile(w + "x" + h + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }
}
