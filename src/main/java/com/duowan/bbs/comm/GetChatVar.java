/*
 * Data model for one chat in rs: both parties, message counts and the message list. Each ChatItem
 * adds speaker fields, extra_info and an important flag to the chat-list fields.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetChatVar extends Rsp.Variables {

	public Chat rs;

	public static class ChatItem {

		/**
		 * Same overlapping values as in GetChatListVar: 0x18 includes the 0x10 bit, so match
		 * msg_status by equality.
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

		public String extra_info;
		public String spk_avatar;
		public String spk_username;
		public int spk_bbsuid;
		public int important_flag;

	}

	public static class Chat {
		/**
		 * These counts are separate values from dailogMsgList, so they need not equal its size.
		 */
		public int unreadDailogMsgNum;
		public String obj_username;
		public int ignore_usr;
		public String obj_grouptitle;
		public int talker_bbsuid;
		public int obj_bbsuid;
		public String talker_bbsusername;
		public ArrayList<ChatItem> dailogMsgList;
		public int dailogMsgNum;

	}
}
