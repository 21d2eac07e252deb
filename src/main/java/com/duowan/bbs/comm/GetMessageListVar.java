/*
 * Data model for a list of notices, each with author, reason, note, time, type and id fields.
 */
package com.duowan.bbs.comm;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetMessageListVar extends Rsp.Variables {

	public ArrayList<SystemMessage> noticelist;

	public static class SystemMessage {

		public static final String TYPE_SYSTEM = "system";

		public String member_avatar;
		public String reason;
		public String note;
		public String friendly_time;
		public int from_num;
		public int authorid;
		public String type;
		public String author;
		public int uid;
		/**
		 * The JSON key "new" is a Java keyword, so this annotation binds it to isRead; the int
		 * holds whatever the response sends under "new".
		 */
		@SerializedName("new")
		public int isRead;
		public int id;
		public int from_id;
		public long dateline;
	}
}
