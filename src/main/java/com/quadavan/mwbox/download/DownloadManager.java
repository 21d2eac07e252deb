/*
 * Keeps the map and video download records in memory, mirrors them in the database through
 * DownloadManagerDBController, and starts downloads with FileDownloader. One lazily built instance
 * loads both lists from the database when first requested. init must run before any download so
 * the downloader is configured and the listener and target folder are set. Each record is keyed by
 * FileDownloadUtils.generateId(url, createPath(url)), the same id the downloader uses, so status,
 * progress and removal all go through that id. Starting a download also adds a record unless one
 * with that id already exists.
 */
package com.quadavan.mwbox.download;

import android.app.Application;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.common.util.PathManager;
import com.quadavan.mwbox.download.listener.DownLoadNotificationListener;
import com.quadavan.mwbox.map.response.MapResponse;

import java.io.File;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    private DownloadManagerDBController dbController;

    public static final int MAP_TYPE = 0;
    public static final int VIDEO_TYPE = 1;
    private static DownloadManager instance;

    /**
     * Records for each kind, in the order the database returned them, followed by records added
     * this session. get(pos, type) indexes straight into these lists.
     */
    private List<DownloadModel> mapList;
    private List<DownloadModel> videoList;

    private FileDownloadNotificationListener taskDownloadListener;

    /**
     * Target folder with a trailing separator, set only by init. createPath puts it in front of
     * each file name.
     */
    private String downloadPath;




    private DownloadManager() {
        dbController = new DownloadManagerDBController();
        mapList = dbController.getAllTasks(MAP_TYPE);
        videoList = dbController.getAllTasks(VIDEO_TYPE);
    }

    public static DownloadManager getImpl() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public static void init(Application application){
        // Configures FileDownloader with 15 second connect and read timeouts and no proxy. It then
        // fills the singleton's listener and folder; getImpl also creates the singleton here if
        // needed, which loads the lists from the database.
        FileDownloader.setupOnApplicationOnCreate(application)
                .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15000) // set connection timeout.
                        .readTimeout(15000) // set read timeout.
                        .proxy(Proxy.NO_PROXY)))
                .commit();
        getImpl().taskDownloadListener = new DownLoadNotificationListener(new FileDownloadNotificationHelper<>());
        getImpl().downloadPath = PathManager.getDownloadDir()+ File.separator;
    }


   public void downloadMap(MapResponse mapResponse){
       // The task is started before its record is saved. The map's fields are stored as given,
       // with MAP_TYPE used both as the task tag and as the record type.
       BaseDownloadTask task = FileDownloader.getImpl().create(mapResponse.url)
                .setPath(createPath(mapResponse.url))
                .setTag(MAP_TYPE)
               // Benefits: Reuse FileDownloadNotificationHelper
                .setListener(taskDownloadListener);
        task.start();
        addTask(mapResponse.url,mapResponse.name,mapResponse.cover,MAP_TYPE,
                mapResponse.miniId,mapResponse.author,mapResponse.type,mapResponse.gameMapId,mapResponse.id);
   }

    public void downloadVideo(long idL,String url,String name,String cover,long bid){
        if(StringUtils.isEmpty(url)){
            ToastUtils.showToast("视频下载路径为空");
            return;
        }
        BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setPath(createPath(url))
                .setTag(VIDEO_TYPE)
                // Benefits: Reuse FileDownloadNotificationHelper
                .setListener(taskDownloadListener);
        task.start();
        // For videos, bid goes into the mini column, idL is saved both as text in gameMapId and as
        // bid, the author is empty and mapType is 0.
        addTask(url,name,cover,VIDEO_TYPE,bid,"",0,idL+"",idL);
    }

    public void onDestroy() {
        // Downloads started after this get no listener until init runs again.
        taskDownloadListener = null;
    }

    public boolean isReady(){
        return FileDownloader.getImpl().isServiceConnected();
    }

    public DownloadModel get(int pos,int type){
        // Returns null for a type other than the two constants; a pos out of range throws from
        // List.get.
        return type == MAP_TYPE ? mapList.get(pos) : type == VIDEO_TYPE ? videoList.get(pos) :null;
    }

    /**
     * Searches the maps first, then the videos, and returns the first match or null.
     */
    public DownloadModel getById(int id){
        for (DownloadModel model : mapList){
            if(model.getId() == id){
                return model;
            }
        }
        for (DownloadModel model : videoList){
            if(model.getId() == id){
                return model;
            }
        }
        return null;
    }
    public DownloadModel getMapById(int id){
        for (DownloadModel model : mapList){
            if(model.getId() == id){
                return model;
            }
        }

        return null;
    }

    public DownloadModel getVideoById(int id){

        for (DownloadModel model : videoList){
            if(model.getId() == id){
                return model;
            }
        }
        return null;
    }


    /**
     * True when a file exists at the computed path, whatever the downloader's state.
     */
    public boolean isDownloaded(String url) {

        File f = new File(createPath(url));
        return f != null && f.exists();
    }


    public int getStatus(String url) {
        // Rebuilds the task id from the url and its path, so the result matches only tasks started
        // with createPath(url).
        String path = createPath(url);
        int id = FileDownloadUtils.generateId(url, path);
        return FileDownloader.getImpl().getStatusIgnoreCompleted(id);
    }

    public long getTotal(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    public long getSoFar(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }


    /**
     * Returns without saving when url or path is empty, or when a record with the same id is
     * already in either list. If the database insert fails, nothing is added to memory either. A
     * new record goes to mapList for MAP_TYPE and to videoList for any other type.
     */
    private void addTask(String url,String name,String icon,int type,long mini,String authorName,int mapType,String gameMapId,long bid) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String path = createPath(url);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        int id = FileDownloadUtils.generateId(url, path);
        DownloadModel model = getById(id);
        if (model == null) {
            DownloadModel newModel = dbController.addTask(url, path,name,icon,type,mini,authorName,mapType,gameMapId,bid);
            if(newModel != null){
                if(type == MAP_TYPE){
                    mapList.add(newModel);
                }else{
                    videoList.add(newModel);
                }

            }
        }
    }



    /**
     * Builds fresh MapResponse copies of the map records. When isComplete is true it keeps those
     * whose local file exists; when it is false it keeps those without one.
     */
    public ArrayList<MapResponse> getDownlaodMaps(boolean isComplete){
        ArrayList<MapResponse> newModeList = new ArrayList<>();
        for (DownloadModel model : mapList){
            boolean isDownload = isDownloaded(model.getUrl());

            MapResponse mapResponse = new MapResponse();
            mapResponse.name = model.getName();
            mapResponse.miniId = model.mini;
            mapResponse.author = model.authorName;
            mapResponse.cover = model.getIcon();
            mapResponse.url = model.getUrl();
            mapResponse.gameMapId = model.gameMapId;
            mapResponse.localPath = model.getPath();
            mapResponse.type = model.mapType;
            mapResponse.id = model.getId();
            mapResponse._bid = model.bid;

            if(!isComplete && !isDownload){
                newModeList.add(mapResponse);
            }else if(isComplete && isDownload){
                newModeList.add(mapResponse);
            }
        }
        return newModeList;
    }


    /**
     * The returned list is new but holds the same model objects, so setting isCheckBox here also
     * changes them in videoList.
     */
    public ArrayList<DownloadModel> getDownlaodVideos(boolean isCheckBox){
        ArrayList<DownloadModel> newModeList = new ArrayList<>();
        for (DownloadModel model : videoList){
            newModeList.add(model);
            model.isCheckBox = isCheckBox;
        }
        return newModeList;
    }

    /**
     * A map is removed only when it is found and its status is not completed. It then leaves the
     * list, its database row is deleted, and the downloader clears its task and file. Exceptions
     * in these steps are ignored, so later steps are skipped after one throws while earlier ones
     * stay done.
     */
    public void removeMap(int mapId){
        if(mapList != null && mapList.size() > 0){
            DownloadModel model = getMapById(mapId);
            if(model != null){
                if(getStatus(model.getUrl()) != FileDownloadStatus.completed){
                    try {
                        mapList.remove(model);
                        dbController.deleteTask(mapId);
                        FileDownloader.getImpl().clear(mapId,model.getPath());
                    }catch (Exception e){
                    }
                }
            }
        }
    }


    /**
     * Unlike removeMap, this does not check the status, and exceptions propagate to the caller.
     */
    public void removeVideo(int videoId){
        if(videoList != null && videoList.size() > 0){
            DownloadModel model = getVideoById(videoId);
            if(model == null){
                return;
            }
            videoList.remove(model);
            dbController.deleteTask(videoId);
            FileDownloader.getImpl().clear(videoId,model.getPath());
        }
    }

    public String createPath(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        return downloadPath + url.substring(url.lastIndexOf("/") + 1);
    }

}
