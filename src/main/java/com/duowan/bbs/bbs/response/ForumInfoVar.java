package com.duowan.bbs.bbs.response;

import com.duowan.bbs.bbs.bean.ForumInfo;
import com.duowan.bbs.bbs.bean.Prestige;
import com.quadavan.library.BaseEntity;

/**
 * Forum details together with a Prestige value.
 */
public class ForumInfoVar extends BaseEntity {

    public Prestige prestige;
    public ForumInfo forum;

}
