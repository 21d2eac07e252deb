/*
 * Wraps one VideoComment as the body of a detail response.
 */
package com.quadavan.mwbox.comment.db.remote;

import com.quadavan.library.BaseEntity;

/**
 * 影评详情
 */
public class VideoCommentDetail extends BaseEntity {
    public VideoComment comment;
}
