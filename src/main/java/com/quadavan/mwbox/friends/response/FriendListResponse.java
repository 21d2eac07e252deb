/*
 * Wraps a friend list that may arrive under either of two fields, and presents it as one complete
 * page with no further pages to load.
 */
package com.quadavan.mwbox.friends.response;

import com.quadavan.library.net.response.ResponseItems;

import java.io.Serializable;
import java.util.List;

public class FriendListResponse implements ResponseItems, Serializable{

	public List<FriendItem> friendList;

	public List<FriendItem> list;

	public class FriendItem implements Serializable{
		public long uid;
		public long yyuid;
		public long fid;
		public String nick;
		public String head;
		public int gender;
		public int isApply;
	}

	@Override
	public List getItems() {
		// Prefers list and falls back to friendList only when list is null, so an empty but
		// present list still wins.
		return list==null?friendList:list;
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public String getMorePage() {
		return null;
	}



}
