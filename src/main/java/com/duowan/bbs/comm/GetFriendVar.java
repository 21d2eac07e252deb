/*
 * Friend list response with a count and items, plus a sort that orders the items by the first
 * letter of each username.
 */
package com.duowan.bbs.comm;

import com.duowan.bbs.util.FirstLetterUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GetFriendVar extends Rsp.Variables {

	public int count;
	public ArrayList<FriendItem> list;

	public static class FriendItem implements Serializable {
		public String member_avatar;
		public int uid;
		public String username;
		public boolean isSection;
	}

	/**
	 * 按照中文首字母排序
	 */
	public void sort() {
		// Sorts list in place. Collections.sort is stable, so friends with the same first letter
		// keep their received order, and a null list throws NullPointerException.
		Collections.sort(list, new SortPersonByFirstLetter());

	}

	class SortPersonByFirstLetter implements Comparator<FriendItem> {

		@Override
		public int compare(FriendItem lhs, FriendItem rhs) {
			String str1 = FirstLetterUtil.getFirstLetter(lhs.username);
			String str2 = FirstLetterUtil.getFirstLetter(rhs.username);
			// Compares only the first letters, so two usernames with the same first letter compare
			// as 0.
			return str1.compareTo(str2);
		}
	}
}
