package com.duowan.bbs.bbs.response;

import com.duowan.bbs.bbs.bean.Moderator;
import com.quadavan.library.BaseEntity;

import java.util.List;

/**
 * Moderators list response for a forum.
 */
public class ModeratorsVar extends BaseEntity {

    public List<Moderator> moderators;

}
