package com.duowan.bbs.bbs.response;

import com.duowan.bbs.bbs.bean.ForumItem;
import com.quadavan.library.BaseEntity;

import java.util.ArrayList;

/**
 * Forum list response; forums stays null when the key is absent.
 */
public class ForumListResponse extends BaseEntity {

    public ArrayList<ForumItem> forums;

}
