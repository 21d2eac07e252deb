/*
 * Holds a post being edited: its first flag, message, subject and typeid, plus the board's thread
 * types to choose from.
 */
package com.duowan.bbs.bbs.response;

import com.quadavan.library.BaseEntity;

public class EditPostVar extends BaseEntity {


    /**
     * first : 1
     * message : 要说什么的回帖
     * subject :
     * typeid : 0
     */

    public int first;
    public String message;
    public String subject;
    public String typeid;
    public ForumDisplayVar.ThreadTypes threadTypes;
}
