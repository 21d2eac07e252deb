/*
 * Holds one post: its author, bar id and bar info, counts, like flag, type, and extended text and
 * pictures.
 */
package com.quadavan.mwbox.comment.db.remote;

import com.quadavan.library.BaseEntity;
import com.quadavan.mwbox.user.db.remote.Account;

import java.util.List;

public class Note extends BaseEntity {
	public FilmCommentInfo filmCommentInfo;
	public int _showYear;
	public Account user;
	public long barId;
	public BarInfo barInfo;
	public long createTime;
	public int commentCount;
	public int zanCount;
	public int type;
	public int isZan;
	public Extend extend;
	public int shareCount;

	/**
	 * These nested classes are inner, not static, so each instance is tied to an enclosing Note.
	 * They are built through a Note, not on their own.
	 */
	public class BarInfo extends BaseEntity{
		public long upId;
		public String name;
	}
	public class Extend extends BaseEntity{
		public String text;
		public List<String> pics;
	}
	public class FilmCommentInfo extends BaseEntity{
		public long cid;
		public String title;
	}
}
