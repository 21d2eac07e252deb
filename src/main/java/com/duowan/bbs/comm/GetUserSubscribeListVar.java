/*
 * Data model for a list of subscribed users, each with nickname, username, two avatar fields and a
 * uid.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetUserSubscribeListVar extends Rsp.Variables {

	public ArrayList<SubscribeUser> list;

	public static class SubscribeUser {

		public String nickname;
		public String avatar;
		public String member_avatar;
		public String username;
		public int uid;
	}
}
