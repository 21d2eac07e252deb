/*
 * Data model for a list of chat entries in rs, each with the talker's identity, content, send time
 * and a status code.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetChatListVar extends Rsp.Variables {

	public static class ChatListItem {

		/**
		 * These are not disjoint bits: 0x18 contains 0x10 and 0x08, and 0x09 contains 0x08.
		 * Compare msg_status with ==, because a mask test for UNREAD_STATUS also matches
		 * REAN_STATUS.
		 */
		public static final int UNREAD_STATUS = 0x00000010;
		public static final int REAN_STATUS = 0x00000018;
		public static final int SEND_STATUS = 0x00000009;

		public String member_avatar;
		public int msg_status;
		public String talker_bbsusername;
		public int talker_bbsuid;
		public String content;
		public String s_date;
		public String s_time;
		public long send_time;
		public int msgid;
		public int talker_yyuid;

	}

	public ArrayList<ChatListItem> rs;
}
