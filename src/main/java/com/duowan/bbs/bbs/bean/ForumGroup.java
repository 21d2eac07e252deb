/*
 * Groups forum items under a header copied from one ForumItem, and also serves as a TabTitle.
 */
package com.duowan.bbs.bbs.bean;

import java.util.ArrayList;
import java.util.List;

public class ForumGroup extends ForumItem implements TabTitle {
    /**
     * Starts empty, and the constructor does not add the source item to it.
     */
    public List<ForumItem> items = new ArrayList<>();

    /**
     * Copies only fid, type, name and fup, so is_attention, icon and sign_status keep their
     * defaults.
     */
    public ForumGroup(ForumItem item) {
        this.fid = item.fid;
        this.type = item.type;
        this.name = item.name;
        this.fup = item.fup;
    }

    @Override
    public String getName() {
        return this.name;
    }
}
