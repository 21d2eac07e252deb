/*
 * Groups the images found in one album directory along with a cover image path, and derives the
 * album's display name from that directory path.
 */
package com.duowan.bbs.selectpic.bean;

import java.util.ArrayList;

public class AlbumItem {
    public ArrayList<ImageItem> images;

    private String albumDir;

    private String firstImagePath;

    public AlbumItem() {
        images = new ArrayList<>();
    }

    public void setAlbumDir(String path) {
        albumDir = path;
    }

    public String getAlbumDir() {
        return albumDir;
    }

    /**
     * Returns the text after the last slash, e.g. "/sdcard/DCIM/Camera" gives "Camera"; a path
     * with no slash comes back whole.
     */
    public String getAlbumName() {
        return albumDir.substring(albumDir.lastIndexOf("/") + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }
}
