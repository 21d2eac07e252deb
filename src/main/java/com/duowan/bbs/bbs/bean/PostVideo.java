/*
 * Holds a video URL from the constructor, and cover stays null until it is assigned.
 */
package com.duowan.bbs.bbs.bean;

public class PostVideo {
    public String cover;
    public String videoUrl;

    public PostVideo(String url) {
        this.videoUrl = url;
    }
}
