/*
 * One page of Note posts with paging state, exposed through the ResponseItems methods.
 */
package com.quadavan.mwbox.comment.db.remote;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.util.CollectionUtils;

import java.util.List;

public class NotePageList extends BaseEntity implements ResponseItems{
	public List<Note> posts;
	public int next;
	public long timeline;

	@Override
	public List getItems() {
		return posts;
	}

	@Override
	public boolean hasMore() {
		return !CollectionUtils.isEmpty(posts) && next == 1;
	}

	@Override
	public String getMorePage() {
		return String.valueOf(timeline);
	}
}
