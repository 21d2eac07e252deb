/*
 * Serializable response carrying a list of chat groups, each with its name, avatar, bulletin,
 * latest message, sender nickname, send time and other fields.
 */
package com.quadavan.mwbox.chat.response;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatGroupsResponse implements Serializable {

	public ArrayList<ChatGroupItem> list;

	public class ChatGroupItem implements Serializable {
		public String avatar;
		public String bulletin;
		public String name;
		public String msg;
		public String userNick;
		public int hasAuth;
		public long id;
		public long sendTime;
		public int lineCount;
	}
}
