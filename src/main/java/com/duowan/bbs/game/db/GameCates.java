/*
 * Response entity for the game category list. data holds the categories, and each GameInfo
 * supplies its cate_name as the tab title and its link as the page url.
 */
package com.duowan.bbs.game.db;

import com.duowan.bbs.bbs.bean.TabTitle;
import com.duowan.bbs.common.base.WanHeBaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class GameCates extends WanHeBaseEntity{

    public ArrayList<GameInfo> data;

    public class GameInfo implements Serializable,TabTitle {
        public int cate_id;
        public String cate_name;
        public String link;
        public int sort;
        @Override
        public String getName() {
            return cate_name;
        }
    }

}
