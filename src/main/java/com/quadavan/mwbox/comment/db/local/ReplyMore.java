/*
 * Groups a Comment with a type, an all-flag and a count. It is serializable through BaseEntity.
 */
package com.quadavan.mwbox.comment.db.local;

import com.quadavan.library.BaseEntity;
import com.quadavan.mwbox.comment.db.remote.Comment;

public class ReplyMore extends BaseEntity {
	public Comment _comment;
	public int _type;
	public boolean _isAll;
	public int cnt;
}
