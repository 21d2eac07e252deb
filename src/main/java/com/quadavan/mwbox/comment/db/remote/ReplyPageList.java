/*
 * One page of Reply items with a long timeline cursor. hasMore requires a non-empty list and next
 * equal to 1; getMorePage returns timeline as text.
 */
package com.quadavan.mwbox.comment.db.remote;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.CollectionUtils;

import java.util.List;

public class ReplyPageList extends BaseEntity implements ResponseItems {
	public List<Reply> replies;
	public int next;
	public long timeline;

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
