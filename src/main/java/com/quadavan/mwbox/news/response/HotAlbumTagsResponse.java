/*
 * Response holding a list of hot album tags, each linking a tag's identity and descriptive text to
 * an album id and a list of tag strings.
 */
package com.quadavan.mwbox.news.response;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class HotAlbumTagsResponse extends BaseEntity {

    public ArrayList<HotAlbumTag> list;

    public class HotAlbumTag implements Serializable{
        public long tagId;
        public String tagName;
        public String desc;
        public String tagValue;
        public ArrayList<String> tags;
        public long albumId;
    }
}
