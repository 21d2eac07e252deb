/*
 * Holds the data of one comment: its author, content, counts, like flag and an embedded list of
 * replies.
 */
package com.quadavan.mwbox.comment.db.remote;

import com.quadavan.library.BaseEntity;
import com.quadavan.mwbox.user.db.remote.Account;

import java.util.ArrayList;

public class Comment extends BaseEntity {

	public int replyCount;
	public long _noteId;
	public long createTime;
	public Account userInfo;
	public String content;
	public int zanCount;
	public int isZan;
	/**
	 * A list of replies held inside the comment itself. Fuller reply pages come from the page
	 * classes.
	 */
	public ArrayList<Reply> postReplies;
	
}
