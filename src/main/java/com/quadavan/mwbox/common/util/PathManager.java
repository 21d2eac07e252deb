/*
 * Builds folder paths for the app's files and creates each folder when it is missing. Cache
 * subfolders sit under the cache directory from FileUtils. The other folders sit under an "mwbox"
 * folder on external storage, which rootDir resolves; it falls back to a cache subfolder of the
 * application instance when an exception is thrown. getMiniplayDir resolves its own "miniplay"
 * folder the same way, with a fixed path as fallback. Each getter checks for the folder and
 * creates it on every call, so callers need no set-up step or call order.
 */
package com.quadavan.mwbox.common.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quadavan.library.util.FileUtils;
import com.quadavan.mwbox.MwBoxApplication;

import java.io.File;

public class PathManager {
    /**
     * Returns "" when FileUtils gives no cache directory. Otherwise it returns the absolute path
     * with a trailing slash, for example cacheRoot + "/thumb/", so callers can append a file name
     * directly.
     */
    public static String getCacheDir(Context context, String dir) {
        File file = FileUtils.getCacheDir(context);
        if(file == null){
            return "";
        }
        String cache = file.getAbsolutePath() + "/" + dir + "/";
        file = new File(cache);
        if (!file.exists()) {
            file.mkdirs();
        }
        return cache;
    }

    public static String getThumbDir(Context context) {
        return getCacheDir(context, "thumb");
    }

    public static String getCompressDir(Context context){
        return  getCacheDir(context, "cpmpress");
    }

    public static String rootDir(){
        String rootDir = "mwbox";
        File dir = null;
        try{
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && Environment.getExternalStorageDirectory().exists()) {
                dir = new File(Environment.getExternalStorageDirectory(), rootDir);
            } else { //如果手机没有sd卡则的sd目录是内部存储
                dir = new File(Environment.getExternalStorageDirectory(), rootDir);
            }

            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
        }catch(Exception e){
            Log.v("Exception", "rootDir exception");
            dir = null;
        }
        // The fallback path comes from getCacheDir and so ends with "/mwbox/". The normal branch
        // returns the folder path with no trailing slash.
        return dir!=null?dir.getAbsolutePath():getCacheDir(MwBoxApplication.getInstance(), rootDir);
    }

    public static File getSavePicDir(){
        File savePicDir =  new File(rootDir(), "saveimage");
        if (savePicDir != null && !savePicDir.exists()) {
            savePicDir.mkdirs();
        }
        return  savePicDir;
    }

    /**
     * Only the save folder is created here; the image file itself is not created.
     */
    public static File getTempImageFile(String imageName){
        return new File(getSavePicDir(), imageName);
    }

    public static String getDownloadDir(){
        File dir =  new File(rootDir(), "download");
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return  dir.getAbsolutePath();
    }

    public static String getZipDir(){
        File dir =  new File(rootDir(), "mapzip");
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return  dir.getAbsolutePath();
    }

    public static String getMapBackup(){
        File dir =  new File(rootDir(), "mapbackup");
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return  dir.getAbsolutePath();
    }

    public static String getMiniplayDir(){
        String rootDir = "miniplay";
        File dir = null;
        try{
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && Environment.getExternalStorageDirectory().exists()) {
                dir = new File(Environment.getExternalStorageDirectory(), rootDir);
            } else { //如果手机没有sd卡则的sd目录是内部存储
                dir = new File(Environment.getExternalStorageDirectory(), rootDir);
            }

            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
        }catch(Exception e){
            Log.v("Exception", "getMiniplayDir exception");
            dir = null;
        }
        // After an exception, "/miniplay" is returned without being created.
        return  dir != null?dir.getAbsolutePath():"/"+rootDir;
    }
}
