/*
 * Generic Serializable list response that exposes its list through ResponseItems and always
 * reports no further pages: hasMore is false and getMorePage returns null.
 */
package com.quadavan.mwbox.chat.response;

import com.quadavan.library.net.response.ResponseItems;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatMsgListResponse<T> implements Serializable, ResponseItems {

	public ArrayList<T> list;

	@Override
	public List getItems() {
		return list;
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
