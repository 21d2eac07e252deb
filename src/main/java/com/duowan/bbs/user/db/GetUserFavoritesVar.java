/*
 * Response entity for a page of a user's favorites: a total count, a page size and CollectionItem
 * entries holding ids, thread and forum details, title, description, author and a dateline.
 */
package com.duowan.bbs.user.db;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetUserFavoritesVar extends BaseEntity {
    public int count;
    public int perpage;
    public ArrayList<CollectionItem> list;

    public static class CollectionItem implements Serializable {
        public int id;
        public int favid;
        public int authorid;
        public int uid;
        public int fid;
        public int tid;
        public long dateline;
        public String title;
        public String description;
        public String forumname;
        public String idtype;
        public String author;
    }
}
