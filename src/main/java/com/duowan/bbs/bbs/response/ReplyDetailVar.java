package com.duowan.bbs.bbs.response;

import com.duowan.bbs.bbs.bean.ForumComment;
import com.quadavan.library.BaseEntity;

import java.util.List;

/**
 * Holds one page of replies to a post, with perpage and count next to the list.
 */
public class ReplyDetailVar extends BaseEntity {
    public int perpage;
    public int count;
    public List<ForumComment> list;

}
