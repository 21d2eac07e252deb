/*
 * Defines the ORMLite table for one saved comment draft: its text, its target and kind, and when
 * it was saved.
 */
package com.quadavan.mwbox.comment.db.local;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CommentDraft")
public class CommentDraft{
	
	@DatabaseField
	public String content;

	/**
	 * Assigned by the database on insert, so a new CommentDraft is created without setting it.
	 */
	@DatabaseField(generatedId = true)
	public long id;
	
	@DatabaseField
	public int type;
	
	@DatabaseField
	public long createTime;
	
	@DatabaseField
	public long targetId;
	
	/**
	 * Values stored in type; DraftDbUtils pairs type with targetId to find a draft.
	 */
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_BAR = 2;
	public static final int TYPE_USER = 3;
	public static final int TYPE_COMMENT = 4; //回复评论
	public static final int TYPE_REPLY = 5; //回复次级评论
	
}
