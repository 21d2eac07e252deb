/*
 * Holds the app-wide Android context and the on-disk cache directories, and reads package and
 * manifest data through that context. `init` must run first: it stores the context, builds the
 * cache, image and thumbnail folders, starts Fresco with downsampling, then starts
 * `LoginController`. Until `init` has run, the context-based methods and `AppPreferencesHelper`
 * have no context to read from. `getAppId` creates a random identifier once and persists it
 * through `AppPreferencesHelper`, so later calls return the same value.
 */
package com.duowan.bbs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.login.LoginController;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.io.File;
import java.util.UUID;

/**
 * 应用程序Context管理类：用于管理Application和Activityon的信息和操作
 */
public class AppContext {
	
	/**
	 * Created lazily on the first `getInstance` call and then reused, so every caller shares the
	 * same context and paths.
	 */
	private static AppContext instance;
	private Context context;
	private String parentPath;
	private String imagePath;
	private String thumbPath;
	public static final long HAIDU_UID = 0L;
	public static final int FEEDBACK_FORUM_ID = 2174;
	
	public static final String CACHE_PATH = "cache/";
	public static final String IMAGE_PATH = CACHE_PATH + ".img/";
	public static final String THUMB_PATH = CACHE_PATH + ".thumb/";
	public static final String FILE_PREFIX = "file://";

	public static AppContext getInstance(){
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}
	
	/**
	 * Returns the absolute path to the application's cache directory.
	 */
	public String getParentPath() {
		return parentPath;
	}
	
	public String getThumbPath() {
		return thumbPath;
	}
	
	public Context getContext() {
		return context;
	}

	/**
	 * The context must be stored before `initPath`, which reads it. This must run before
	 * `AppPreferencesHelper` is first loaded, because its static initializer calls `getContext()`.
	 */
	public void init(Context context) {
		this.context = context;
		this.initPath();
		ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
				.setDownsampleEnabled(true)
				.build();
		Fresco.initialize(context,config);
		LoginController.init(context);
	}

	public void clearUserAvatarCache(int uid) {
	}
	
	/**
	 * 初始化应用文件目录
	 */
	public void initPath() {
		// When external storage is mounted but `getExternalFilesDir` returns null, `path` stays
		// null and all three path fields remain null.
		String path = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {//有SDCard能够写入
			if (context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) != null) {
				path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
			}
		} else {
			path = context.getFilesDir().getAbsolutePath();
		}
		if (path != null) {
			// For example, a path of /a/Pictures gives /a/Pictures/cache/, /a/Pictures/cache/.img/
			// and /a/Pictures/cache/.thumb/.
			this.parentPath = path.concat(File.separator) + CACHE_PATH;
			this.imagePath = path.concat(File.separator) + IMAGE_PATH;
			this.thumbPath = path.concat(File.separator) + THUMB_PATH;
			//创建目录
			File fileParentPath = new File(this.parentPath);
			if (!fileParentPath.exists()) {
				fileParentPath.mkdirs();
			}
			File fileImagePath = new File(this.imagePath);
			if (!fileImagePath.exists()) {
				fileImagePath.mkdirs();
			}
			File fileThumbPath = new File(this.thumbPath);
			if (!fileThumbPath.exists()) {
				fileThumbPath.mkdirs();
			}
		}
	}
	
	/**
	 * 获取App安装包信息
	 * @return
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// If the lookup fails, an empty `PackageInfo` is returned instead of null, so
		// `getAppVersionCode` yields 0 and `getAppVersionName` yields null.
		if(info == null) info = new PackageInfo();
		return info;
	}

	/**
	 * 获取App唯一标识
	 * @return
	 */
	public String getAppId() {
		String uniqueID = AppPreferencesHelper.loadStringPreferenceByKey(AppPreferencesHelper.APP_UNIQUE_ID);
		// Only the first call, or a call after the preference is cleared, generates a new UUID.
		// Later calls read back the saved one.
		if (StringUtils.isEmpty(uniqueID)) {
			uniqueID = UUID.randomUUID().toString();
			AppPreferencesHelper.saveStringPreferenceByKey(AppPreferencesHelper.APP_UNIQUE_ID, uniqueID);
		}
		return uniqueID;
	}
	 
	/**
	 * 获取App版本代码
	 * @return
	 */
	public static int getAppVersionCode() {
		return getInstance().getPackageInfo().versionCode;
	}
	
	/**
	 * 获取App版本号
	 * @return
	 */
	public static String getAppVersionName() {
		return getInstance().getPackageInfo().versionName;
	}

	/**
	 * 获取Application配置信息
	 * @param key
	 * @return
	 */
	public static String getMetaValue(String key) {
		// Returns null for an empty key, an unknown package, absent meta-data, or a key with no
		// string value.
		if (TextUtils.isEmpty(key)) return null;
		try {
			ApplicationInfo appInfo = getInstance().context
	            .getPackageManager()
	            .getApplicationInfo(getInstance().context.getPackageName(), PackageManager.GET_META_DATA);
			if(appInfo != null && appInfo.metaData != null) {
				return appInfo.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		return null;
	}

	public boolean isWotBox() {
    	return true;
    }
	
}
