/*
 * Declares the stored forum preferences: id, no-picture mode, selected forum, read-post list.
 */
package com.duowan.bbs.bbs;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface ForumPref {

    long id();

    boolean noPicMode();

    int selectedForum();

    //版块+帖子列表
    String readPostList();

}
