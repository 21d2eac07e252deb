/*
 * Carries one article as returned by the news API and bound by the news list providers. Body
 * content and gallery entries are held as lists of Serializable nested items. The optional
 * authorInfo and video objects change how rows are drawn.
 */
package com.quadavan.mwbox.news.response;

import com.quadavan.library.BaseEntity;
import com.quadavan.mwbox.user.db.remote.Account;
import com.quadavan.mwbox.video.response.VideoMainModel;

import java.io.Serializable;
import java.util.ArrayList;

public class Articles extends BaseEntity {
    public String author;
    public long articleId;
    public ArrayList<ContentItem> contents;
    public long publishTime;
    public int bType;
    public String diy5;
    public String title;
    public int commentCount;
    public ArrayList<GalleryItem> gallery;
    public String digest;
    public long zanCount;
    public int isZan;
    public int readCount;
    public String subtitle;
    public long tagId;
    public int isFavorite;
    public String cover;
    /**
     * When non-null, NewsItemProvider labels the row as a video.
     */
    public VideoMainModel video;
    /**
     * When null, NewsAlbumListProvider hides the author avatar.
     */
    public Account authorInfo;
    public ArrayList<String> tagNames;
    public String bbCode;
    public String url;

    public static class ContentItem implements Serializable{
        public int type;
        public String url;
        public String content;
        public int width;
        public int height;
    }

    public static class GalleryItem implements Serializable{
        public String source;
        public String title;
        public String intro;
    }
}
