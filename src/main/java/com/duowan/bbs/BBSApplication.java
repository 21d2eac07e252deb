/*
 * Sets up process-wide services when the app starts. onCreate stores the static instance, starts
 * the image pipeline with downsampling, and builds a two-level cache: 2 MB in memory and 20 MB on
 * disk in a "data-cache" folder in internal cache. It then resolves and creates the storage
 * folders and initialises the login controller. On a launch where the need flag is still unset or
 * true, it also logs out, drops all saved accounts and clears the flag. getInstance returns null
 * until onCreate has run.
 */
package com.duowan.bbs;

import com.duowan.bbs.login.LoginController;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.event.OnForegroundEvent;
import com.zchu.rxcache.RxCache;
import com.zchu.rxcache.diskconverter.SerializableDiskConverter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BBSApplication extends BaseApplication {
    public static final String CACHE_PATH = "cache/";
    public static final String IMAGE_PATH = CACHE_PATH + "img/";
    public static final String THUMB_PATH = CACHE_PATH + "thumb/";
    public static String HEAD_PATH;
    public Map<String, Integer> renwuMap = new HashMap<>();
    private static BBSApplication instance;
    public static RxCache rxCache;

    public static final int BBS_APP_ID = 1001;
    public static boolean isSign;

    private String parentPath;
    private String imagePath;
    private String thumbPath;

    public static BBSApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before initPath, which reads the storage folders through getInstance()
        // and would fail with a null instance.
        instance = this;
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(this, config);

        // The memory limit works out as 2 * 1024 * 1024 = 2,097,152 bytes and the disk limit as
        // 20,971,520 bytes; entries are stored through Java serialization.
        rxCache = new RxCache.Builder()
                .appVersion(1)
                .diskDir(new File(getCacheDir().getPath() + File.separator + "data-cache"))
                .diskConverter(new SerializableDiskConverter())
                .memoryMax(2 * 1024 * 1024)
                .diskMax(20 * 1024 * 1024)
                .build();

        initPath();
        LoginController.init(this);

        // getOr(true) reads an unset key as true. The first launch therefore logs out and wipes
        // the account list, then writes false so later launches skip this block.
        NeedLogoutPrefs_ prefs = new NeedLogoutPrefs_(BBSApplication.this);
        if (prefs.need().getOr(true)) {
            LoginController.getInstance().logout();
            LoginController.getInstance().deleteAllAccountList();
            prefs.need().put(false);
        }
    }

    public static final int FEEDBACK_FORUM_ID = 2174;

    public void onEvent(OnForegroundEvent event) {
    }

    public void clearUserAvatarCache(int uid) {
    }

    /**
     * Resolves the cache, image and thumbnail directories on external storage, or on internal
     * storage when external storage is unavailable, then creates any that do not exist yet.
     */
    public void initPath() {
        String path;
        File cacheDir = getInstance().getExternalCacheDir();
        File imageDir = getInstance().getExternalFilesDir("img");
        File thumbDir = getInstance().getExternalFilesDir("thumb");
        path = cacheDir != null ? cacheDir.getAbsolutePath() : null;
        // All three external folders must be available together; if any one is null, all three
        // fall back to internal storage so the paths stay on one volume.
        if (path != null && imageDir != null && thumbDir != null) {
            parentPath = path;
            imagePath = imageDir.getAbsolutePath();
            thumbPath = thumbDir.getAbsolutePath();
        } else {
            parentPath = getCacheDir().getAbsolutePath();
            imagePath = new File(getFilesDir(), "img").getAbsolutePath();
            thumbPath = new File(getFilesDir(), "thumb").getAbsolutePath();
        }
        // mkdirs also creates missing parent folders, so each path can be nested at any depth.
        File file = new File(parentPath);
        if (!(file.exists())) {
            file.mkdirs();
        }

        file = new File(imagePath);
        if (!(file.exists())) {
            file.mkdirs();
        }

        file = new File(thumbPath);
        if (!(file.exists())) {
            file.mkdirs();
        }
    }

    /**
     * Returns null until initPath has run.
     */
    public String getParentPath() {
        return parentPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }
}
