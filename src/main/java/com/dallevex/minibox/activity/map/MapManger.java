/*
 * Builds new map folders under the game data path, each named "w" followed by an id that the
 * native "miniTool" library derives from a counter. The constructor loads that library, restores
 * the counter from shared preferences and initialises the native reader with the game path, which
 * also fills in the account number when it succeeds. createNewMap asks buildMapId for ids until it
 * finds a free folder name, then creates the folder and saves the counter.
 */
package com.dallevex.minibox.activity.map;

import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.MwBoxManager;

import java.io.File;

public class MapManger {

    private static MapManger instance;

    /**
     * Seed passed to the native id function; it is saved under "mapDigital" and starts at 200 when
     * nothing has been saved.
     */
    private int mapCounter;
    /**
     * Account number read by the native reader; it stays 0 until an init succeeds with a non-empty
     * account, and while it is 0 each buildMapId retries the init.
     */
    public long mini = 0;

    public String gamePath = MwBoxManager.getGameDatePath();

    public MapManger() {
        // The library is loaded before initReader runs, because every native method here depends
        // on it.
        System.loadLibrary("miniTool");
        mapCounter = SharedPrefUtils.get("mapDigital", 200);
        initReader();
    }

    /**
     * Creates one shared instance on first use; building another with the constructor would reload
     * the library and re-read the saved counter.
     */
    public static MapManger getInstance(){
        if (instance == null){
            instance = new MapManger();
        }
        return  instance;
    }

    public File createNewMap() {
        String mapId = "w" + buildMapId();
        File file = new File(gamePath + File.separator + mapId);
        // When a folder for the current id already exists, the counter advances and the id is
        // rebuilt until no folder exists for it.
        while (file.exists()) {
            ++mapCounter;
            mapId = "w" + buildMapId();
            file = new File(gamePath + File.separator + mapId);
        }
        File mapPath = new File(gamePath + File.separator + mapId);
        mapPath.mkdirs();
        // The counter is not moved past the id just used, so the next call finds that folder and
        // steps forward: counter 200 creates w<id of 200>, and the next call moves on to 201.
        SharedPrefUtils.put("mapDigital", mapCounter);
        return mapPath;
    }

    public String buildMapId() {
        if (mini == 0) {
            initReader();
        }
        return String.valueOf(nativeGetMapImportIndex(mapCounter));
    }

    public void initReader() {
        if (!StringUtils.isEmpty(gamePath)) {
            int ret = nativeReaderInit(gamePath);
            // Only a result of 0 counts as success; any other result leaves mini unchanged.
            if (ret == 0) {
                String account = nativeGetAccount();
                if (!StringUtils.isEmpty(account)) {
                    mini = Long.valueOf(account);
                }
            }
        }
    }

    public static native int nativeReaderInit(String path);

    public static native long nativeGetMapImportIndex(int id);

    public static native int nativeGetMapBaseIndex();

    public static native int nativeGetMapSubIndex();

    public static native String nativeGetAccount();
}
