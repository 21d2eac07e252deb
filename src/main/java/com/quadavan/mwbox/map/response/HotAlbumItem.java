package com.quadavan.mwbox.map.response;

import com.quadavan.library.BaseEntity;

import java.util.ArrayList;

/**
 * Describes one album: cover images, texts, counters, a tag list and isSubscribed.
 * MapAlbumDetailHeader treats the album as subscribed only when isSubscribed is 1.
 */
public class HotAlbumItem extends BaseEntity {
    public long tagId;
    public String cover;
    public String subCover;
    public String name;
    public String desc;
    public String color;
    public int count;
    public int downloadCount;
    public int playCount;
    public int readCount;
    public int isSubscribed;
    public ArrayList<String> tags;
}
