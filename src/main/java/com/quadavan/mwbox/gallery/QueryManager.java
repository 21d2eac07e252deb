/*
 * Scans the device's external image store on each InitData call and groups the image paths into
 * FolderItems by bucket, newest first. The result goes into the public folderItems list, and an
 * extra folder holding every kept image is put first. map records each bucket id's index. InitData
 * never clears either of them, so each call adds to what earlier calls built. The static helpers
 * are separate: a video thumbnail cached as a file, a two-second duration test, and extension
 * checks for music and video paths.
 */
package com.quadavan.mwbox.gallery;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quadavan.library.util.BitmapUtil;
import com.quadavan.mwbox.common.util.PathManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class QueryManager {

    public HashMap<String, Integer> map = new HashMap<String, Integer>();//文件夹id对应在文件夹集合中的角标
    public ArrayList<FolderItem> folderItems = new ArrayList<FolderItem>();//所有文件夹的集合

    public void InitData(Context context) {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver cr = context.getContentResolver();
        // Sorting by DATE_ADDED in descending order is what puts every folder's paths, and
        // allImages, newest first.
        Cursor cursor = cr.query(mImageUri, new String[]{
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");

        // With no cursor or no rows, nothing is added, not even the all-images folder.
        if (cursor == null || cursor.getCount() <= 0) {
            return;
        }
        ArrayList<String> allImages = new ArrayList<String>();
        while (cursor.moveToNext()) {

            int pathIndexColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int displayNameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int imageDataColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String id = cursor.getString(pathIndexColumn);
            String name = cursor.getString(displayNameColumn);
            String imagePath = cursor.getString(imageDataColumn);
            // Rows that lack a bucket id, bucket name or file path are left out of every folder,
            // including the all-images folder.
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name) || TextUtils.isEmpty(imagePath)) {
                continue;
            }

            FolderItem folderItem;
            if (map.containsKey(id)) {
                folderItem = folderItems.get(map.get(id));
            } else {
                // A bucket named quickcam never gets a map entry, so this check runs for each of
                // its rows and drops all of them, from allImages as well.
                if(name.equals("quickcam")){
                    continue;
                }
                folderItem = new FolderItem();
                folderItem.dirName = name;
                folderItems.add(folderItem);
                // The folder was just appended, so at this point its index is the last one in
                // folderItems.
                map.put(id, folderItems.indexOf(folderItem));
            }
            folderItem.paths.add(imagePath);
            allImages.add(imagePath);

        }
        cursor.close();

        // The all-images folder takes the allImages list itself as its paths.
        FolderItem folderItem = new FolderItem();
        folderItem.dirName = "全部图片";
        folderItem.paths = allImages;

        // Inserting at index 0 makes this folder the first entry.
        if(!folderItems.contains(folderItem))
            folderItems.add(0, folderItem);
    }

    /**
     * Returns true for any non-empty name and false for null or empty.
     */
    public static boolean needFilter(String bucketDisplayName) {
        return !TextUtils.isEmpty(bucketDisplayName);
    }

    /**
     * duration的单位：ms
     */
    @SuppressLint("NewApi")
    public static String getPicPath(long id, ContentResolver cr, long duration, String path) {
        // Stays an empty string on every failure path.
        String picPath = "";
        File dir = PathManager.getSavePicDir();

        // The cache file name depends only on id and duration. A second call with the same pair
        // returns the existing file's path without reading the video.
        File newFile = new File(dir, "id=" + id + "andduration=" + duration);
        if (!newFile.exists()) {
            Bitmap bitmap;
            try {
                // getFrameAtTime takes microseconds, so 1 asks for a frame right at the start of
                // the video. The retriever is released in finally even when reading fails.
                if (Build.VERSION.SDK_INT >= 10) {
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    try {
                        media.setDataSource(path);
                        bitmap = media.getFrameAtTime(1);
                    } finally {
                        media.release();
                    }
                } else {
                    bitmap = ThumbnailUtils.createVideoThumbnail(path, 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return picPath;
            }

            try {
                // The empty file is created before the bitmap is written, and a failed save
                // deletes it again.
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return picPath;
            }

            if (bitmap != null) {
                boolean succefull = BitmapUtil.saveBitmap(bitmap, newFile.getAbsolutePath(), 80);
                if (succefull) {
                    picPath = newFile.getAbsolutePath();
                } else {
                    newFile.delete();
                }
                // The bitmap is recycled after the save attempt, whether or not the save
                // succeeded.
                bitmap.recycle();
            }

        } else {
            picPath = newFile.getAbsolutePath();
        }

        return picPath;
    }

    public static boolean isLess2s(long duration) {
        // Integer division drops the remainder: 1999 ms gives 1 and counts as less than two
        // seconds, while 2000 ms gives 2 and does not.
        return (duration / 1000) < 2l;
    }

    /**
     * 音乐文件是否支持
     */
    public static boolean isMusicSupportFormat(String path) {

        // A result other than -1 only shows that the extension text occurs somewhere in the path,
        // and the match is case-sensitive. So a.mp3.txt passes, A.MP3 does not, and .mp4 also
        // counts as music.
        return !TextUtils.isEmpty(path) &&
                (path.lastIndexOf(".mp3") != -1
                        || path.lastIndexOf(".mp4") != -1
                        || path.lastIndexOf(".ogg") != -1);
    }


    /**
     * Uses the same substring test as isMusicSupportFormat, for .mp4 and .3gp; null or empty paths
     * give false.
     */
    public static boolean isVideoSupportFormat(String path) {
        boolean isSupport = false;
        if(!TextUtils.isEmpty(path)){
            isSupport = path.lastIndexOf(".mp4") != -1
                    || path.lastIndexOf(".3gp") != -1;
        }

        return isSupport;
    }
}
