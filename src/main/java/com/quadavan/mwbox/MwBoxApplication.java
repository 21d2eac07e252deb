/*
 * Sets up app-wide services at process start and holds the static state for which installed game
 * copy is selected. onCreate registers with EventBus and starts the download, push and chat
 * clients. It then fills gameFolderMap and calls initGameData, which lists the subfolders of the
 * miniplay directory and restores the saved selection. updateSelectGameFolder saves a choice and
 * points MapManger at that copy's data path, so selectPackageName must be set before MwBoxManager
 * builds any path. onEvent(LogoutEvent) handles session error codes by getting a new token,
 * falling back to a guest login, or showing a toast.
 */
package com.quadavan.mwbox;

import android.app.ActivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.bbs.BBSApplication;
import com.dallevex.minibox.activity.map.MapManger;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.event.LogoutEvent;
import com.quadavan.library.event.OnForegroundEvent;
import com.quadavan.library.push.Push;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.chat.ChatMessageClient_;
import com.quadavan.mwbox.common.base.MApiService_;
import com.quadavan.mwbox.common.util.PathManager;
import com.quadavan.mwbox.download.DownloadManager;
import com.quadavan.mwbox.user.UserApi;
import com.quadavan.mwbox.user.prefs.UserPrefs_;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MwBoxApplication extends BBSApplication {

    public static final String MWBOX_APP_ID = "1001";
    /** 是否是外部储存 */
    public static boolean isWriteExteranl = true;

    public int curValue;
    public int maxValue;

    private static MwBoxApplication instance = null;
    // 游戏文件夹列表
    public static ArrayList<String> gameFolder = new ArrayList<String>();
    // 移动游戏包名
    public static String selectPackageName = "";

    /**
     * Maps a game package name to a short display label; filled once in onCreate.
     */
    public static HashMap<String, String> gameFolderMap = new HashMap<String, String>();

    private static final String GAME_FOLDER = "game_folder";

    public static final String APP_ID = "mwboxapp";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Without this registration the onEvent methods below receive no posted OnForegroundEvent
        // or LogoutEvent.
        EventBus.getDefault().register(this);
        DownloadManager.getImpl();
        DownloadManager.init(this);
        UserApi.refreshPrefs();
        // APP_PRODUCTION chooses between the production and test websocket hosts for push.
        Push.init(this, APP_ID, APP_PRODUCTION ? "ws://chat-miniworld.duowan.com" : "ws://test-chat-miniworld.duowan.com");
        Push.start(this);
        ChatMessageClient_.getInstance_(this);
        MessageClient_.getInstance_(this).connect(this);
        gameFolderMap.put("com.minitech.miniworld.nearme.gamecenter", "oppo");
        gameFolderMap.put("com.minitech.miniworld.m4399", "4399");
        gameFolderMap.put("com.minitech.miniworld", "官方");
        gameFolderMap.put("com.minitech.miniworld.TMobile.baidu", "百度");
        gameFolderMap.put("com.minitech.miniworld.TMobile.mi", "小米");
        gameFolderMap.put("com.minitech.miniworld.TMobile.uc", "久游");
        gameFolderMap.put("com.minitech.miniworld.vivo", "vivo");
        gameFolderMap.put("com.tencent.tmgp.minitech.miniworld", "腾讯");
        gameFolderMap.put("com.minitech.miniworld.huawei", "华为");
        initGameData();
    }

    /**
     * Rebuilds gameFolder from the names of every entry in the miniplay directory and checks the
     * saved selection against them. If the saved name is empty or not listed, the first entry
     * becomes the selection: saved "a" with entries [b, c] selects b. If the directory is missing
     * or empty, gameFolder stays empty and selectPackageName keeps the saved value, which may be
     * "".
     */
    public void initGameData() {
        File file = new File(PathManager.getMiniplayDir());
        File[] files = file.listFiles();
        selectPackageName = SharedPrefUtils.get(GAME_FOLDER, "");
        // Cleared first so repeated calls do not add the same names twice.
        gameFolder.clear();
        if (files != null && files.length > 0) {
            boolean existe = false;
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                gameFolder.add(fileName);
                if (!StringUtils.isEmpty(selectPackageName) && fileName.equals(selectPackageName)) {
                    existe = true;
                }
            }
            if (!existe) {
                updateSelectGameFolder(files[0].getName());
            }
        }
    }

    /**
     * selectPackageName must be assigned before getGameDatePath runs, because that path is built
     * from it. mini is reset to 0, so isNewMiniGame reports false unless initReader changes it.
     */
    public void updateSelectGameFolder(String packageName) {
        selectPackageName = packageName;
        SharedPrefUtils.put(GAME_FOLDER, selectPackageName);
        MapManger.getInstance().gamePath = MwBoxManager.getGameDatePath();
        MapManger.getInstance().mini = 0;
        MapManger.getInstance().initReader();
    }

    public static MwBoxApplication getInstance() {
        return instance;
    }

    @Override
    public void onEvent(OnForegroundEvent event) {
    }

    /**
     * Code -5 with a stored user id requests a new token for that user, and with no id it clears
     * the user and logs in as a guest. Codes -103, -104 and -106 always clear and log in as a
     * guest. Any other code only shows event.message, and only if it is non-empty.
     */
    public void onEvent(LogoutEvent event) {
        if (event.code == -5) {
            UserPrefs_ userPrefs_ = new UserPrefs_(this);
            long uid = userPrefs_.id().getOr(0L);
            // Cancels queued and running HTTP calls so requests made under the old session do not
            // complete.
            MApiService_.getInstance_(this).getClient().dispatcher().cancelAll();
            if (uid != 0) {
                // The shared uid is set from the stored id before accessToken is called.
                BaseApplication.APP_UID = String.valueOf(uid);
                UserApi.accessToken(this);
            } else {
                UserApi.clear();
                UserApi.guestLogin();
            }
        } else if (event.code == -103 || event.code == -104 || event.code == -106) {
            MApiService_.getInstance_(this).getClient().dispatcher().cancelAll();
            UserApi.clear();
            UserApi.guestLogin();
        } else {
            String message = event.message;
            if (!TextUtils.isEmpty(message))
                ToastUtils.showToast(message);
        }
    }

    public static boolean isNews() {
        return false;
    }

    /**
     * Kills this process and then exits the JVM, so nothing after a call to this runs.
     */
    public static void quitApp() {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        System.exit(0);
    }

    /**
     * Only logs the persistent id of each of this app's tasks; getAppTasks exists from API 21,
     * hence the version check.
     */
    public void extRunApp() {
        ActivityManager mAm = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 21) {
            for (ActivityManager.AppTask task : mAm.getAppTasks()) {
                Log.v("===", task.getTaskInfo().persistentId + "");
            }
        }
    }


}
