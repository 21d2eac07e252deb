/*
 * Wraps a single Comment as the body of a comment-detail response.
 */
package com.quadavan.mwbox.comment.db.remote;

import com.quadavan.library.BaseEntity;

/**
 * 点评详情
 */
public class CommentDetail extends BaseEntity{
	public Comment comment;
}
