/*
 * Request codes and file-name constants for taking pictures, plus a helper that starts a camera
 * app and has it write the photo to a given file. The result arrives in the activity's
 * onActivityResult with request code TAKE_PHOTO. getPictureName gives a time-based name for such a
 * file.
 */
package com.quadavan.mwbox.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class TakePictureUitl {
    /** 拍照 **/
    public static final int TAKE_PHOTO = 1;
    /** 选择图片 **/
    public static final int PICK_PHOTO = 2;
    /** 剪切 **/
    public static final int CROP_PHOTO = 3;
    /** 跳转到图片选择 **/
    public static final int GO_TO_PICSELECT = 4;


    private static final String TAG = TakePictureUitl.class.getSimpleName();

    public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final String TAKE_PIC = "_picture_take.jpg";
    public static final String CROP_TEMP = "picture_crop_temp.jpg";


    /**
     * Nothing starts when no installed activity handles the capture intent, and the caller gets no
     * signal of that.
     */
    public static void takeAPicture(File path, Activity activity){
        //跳转到相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

         // 判断是否有可处理拍照的应用，照片存储到指定文件
         if (intent.resolveActivity(activity.getPackageManager()) != null) {
             intent.putExtra(MediaStore.EXTRA_OUTPUT,
                     Uri.fromFile(path));
             activity.startActivityForResult(intent, TAKE_PHOTO);
         }
    }

    public static String getPictureName() {
        // Millisecond time plus the suffix: 1700 gives 1700_picture_take.jpg. Two calls within the
        // same millisecond return the same name.
        return System.currentTimeMillis() + TAKE_PIC;
    }
}
