package com.quadavan.mwbox.download;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * One row of the downloadmanager table (see DownloadManagerDBOpenHelper): a map or video file
 * downloaded through FileDownloader. id is FileDownloader's id for url and path.
 */
public class DownloadModel implements Serializable {

    private int id;
    private String name;
    private String url;
    private String path;
    private String icon;
    /**
     * DownloadManager.MAP_TYPE or VIDEO_TYPE
     */
    private int type;

    /**
     * Map: the mini id; video: the duration in seconds.
     */
    public long mini;
    public String authorName;
    public int mapType;
    public String gameMapId;
    public long bid;

    /**
     * Whether the download list is in edit mode; not stored.
     */
    public boolean isCheckBox;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Column names as created by DownloadManagerDBOpenHelper.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);
        cv.put("url", url);
        cv.put("path", path);
        cv.put("icon", icon);
        cv.put("type", type);
        cv.put("mini", mini);
        cv.put("authorName", authorName);
        cv.put("mapType", mapType);
        cv.put("gameMapId", gameMapId);
        cv.put("bid", bid);
        return cv;
    }
}
