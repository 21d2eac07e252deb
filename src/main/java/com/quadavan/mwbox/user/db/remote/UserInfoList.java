/*
 * One page of an author's videos together with that author's podcast header, exposed to paging
 * lists through ResponseItems, so a single response fills both the list and the header.
 */
package com.quadavan.mwbox.user.db.remote;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.CollectionUtils;
import com.quadavan.mwbox.video.response.VideoMainModel;

import java.util.List;

/**
 * 用户信息&列表
 */
public class UserInfoList extends BaseEntity implements ResponseItems {
    public int next;
    public long timeline;
    public List<VideoMainModel> videos;
    /**
     * May be null, in which case the author page leaves its header views unchanged.
     */
    public Podcast podcast;


    @Override
    public List getItems() {
        return videos;
    }

    @Override
    public boolean hasMore() {
        // More pages exist only when videos is non-empty and next equals 1.
        return !CollectionUtils.isEmpty(videos) && next == 1;
    }

    @Override
    public String getMorePage() {
        return String.valueOf(timeline);
    }
}
