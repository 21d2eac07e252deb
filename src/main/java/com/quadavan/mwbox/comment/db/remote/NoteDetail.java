/*
 * Pairs one Note with a list of its comments for a detail response.
 */
package com.quadavan.mwbox.comment.db.remote;

import com.quadavan.library.BaseEntity;

import java.util.List;

public class NoteDetail extends BaseEntity{

	public Note post;
	public List<Comment> comments;
}
