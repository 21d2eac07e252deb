/*
 * Data model for user search results, each with an avatar, two name fields, a uid and a subscribe
 * flag.
 */
package com.duowan.bbs.comm;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchUserListVar extends Rsp.Variables {

	public ArrayList<SearchUserItem> searchresult;

	public static class SearchUserItem {

		/**
		 * The two values of is_subscribe: 0 means not subscribed, 1 means subscribed.
		 */
		public static final int UN_UBSCRIBED = 0;
		public static final int SUBSCRIBED = 1;

		public String member_avatar;

		/**
		 * The JSON key "nickname" fills signature and the key "username" fills nickname, so these
		 * Java names differ from the keys they read.
		 */
		@SerializedName("nickname")
		public String signature;

		@SerializedName("username")
		public String nickname;
		public int uid;
		public int is_subscribe;

	}
}
