/*
 * Plain data holder for a search result, a BaseEntity subclass with public fields, split into four
 * categories that each have an int count beside a list of that category's items.
 */
package com.quadavan.mwbox.search.response;

import com.quadavan.library.BaseEntity;
import com.quadavan.mwbox.map.response.MapResponse;
import com.quadavan.mwbox.news.response.Articles;
import com.quadavan.mwbox.user.db.remote.UserInfoResponse;
import com.quadavan.mwbox.video.response.VideoMainModel;

import java.util.List;

public class GetSearchList extends BaseEntity {
    public int headlineCount;
    public int mapCount;
    public int userCount;
    public int videoCount;
    public List<Articles> headlineList;
    public List<MapResponse> mapList;
    public List<UserInfoResponse> userList;
    public List<VideoMainModel> videoList;
}
