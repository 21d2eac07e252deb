/*
 * One page of Reply items, plus a count, exposed through the ResponseItems paging methods.
 */
package com.quadavan.mwbox.comment.db.remote;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.CollectionUtils;

import java.util.List;

public class RepliesCommentPage extends BaseEntity implements ResponseItems {
	public List<Reply> replies;
	public int next;
	/**
	 * Here timeline is an int, unlike the long used in ReplyPageList. getMorePage turns it into
	 * the next-page cursor string.
	 */
	public int timeline;
	public int count;

	@Override
	public List getItems() {
		return replies;
	}

	@Override
	public boolean hasMore() {
		return !CollectionUtils.isEmpty(replies) && next == 1;
	}

	@Override
	public String getMorePage() {
		return String.valueOf(timeline);
	}
}
