/*
 * One page of comments with paging state, exposed through the ResponseItems methods: the items,
 * whether more pages exist, and the cursor for the next request.
 */
package com.quadavan.mwbox.comment.db.remote;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.CollectionUtils;

import java.util.List;

public class CommentPageList extends BaseEntity implements ResponseItems {
	public List<Comment> comments;
	public int next;
	public long timeline;

	@Override
	public List getItems() {
		return comments;
	}

	@Override
	public boolean hasMore() {
		return !CollectionUtils.isEmpty(comments) && next == 1;
	}

	@Override
	public String getMorePage() {
		return String.valueOf(timeline);
	}
}
