/*
 * Plain data for one video in a list: dimensions, length, the author's podcast, play, comment,
 * share, download, like and favorite counters with the viewer's like and favorite flags, and a
 * nested VideoInfoModel that carries the definitions and URLs used for playback.
 */
package com.quadavan.mwbox.video.response;

import com.quadavan.library.BaseEntity;
import com.quadavan.mwbox.user.db.remote.Podcast;

public class VideoMainModel extends BaseEntity {
    public int height;
    public int width;
    public long len;

    public long vid;
    public Podcast podcast;
    public  String title;
    public long tagId;
    public String cover;
    //视频地址
    public String playUrl;
    //播放次数
    public int playCount;
    //评论数
    public int commentCount;
    //分享数
    public long shareCount;
    //下载数
    public long downloadCount;
    //赞
    public int isLiked;
    public long likeCount;
     //收藏
    public int isFavorite;
    public long favoriteCount;

    public long publishTime;
    public long pId;
    public long duration;
    public VideoInfoModel video;

}
