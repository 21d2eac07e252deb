/*
 * Response entity for hot search words: a list of entries, each with an id, the word text and a
 * sort value.
 */
package com.duowan.bbs.search.db;

import com.duowan.bbs.common.base.WanHeBaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchHot extends WanHeBaseEntity {

    public class HotInfo implements Serializable {
        public long wid;
        public String word;
        public int sort;
    }

    public ArrayList<HotInfo> data;

}
