/*
 * Holds one reply: its author, the user replied to, content, creation time, and type, comment and
 * bid ids.
 */
package com.quadavan.mwbox.comment.db.remote;

import com.quadavan.library.BaseEntity;
import com.quadavan.mwbox.user.db.remote.Account;

public class Reply extends BaseEntity {

	public Account userInfo;
	public Account replyUser;
	public String content;
	public long createTime;
	public int _type;
	public long _commentId;
	public long _bid;
}
