/*
 * Response model for the mini-id list: getItems exposes list, while hasMore being false and a null
 * next page make the response a single page.
 */
package com.quadavan.mwbox.mini.db;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiniItem extends BaseEntity implements ResponseItems {
    public ArrayList<MiniInfo> list;

    @Override
    public List getItems() {
        return list;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public String getMorePage() {
        return null;
    }

    public static class MiniInfo implements Serializable {
        public long uid;
        /**
         * 1 marks the main id, and any other value is shown as not main.
         */
        public int isMain;
        public long miniId;
        public boolean isadd;
    }
}
