/*
 * Data model for a forum listing response, extending Rsp.Variables. It holds sub-forum groups, the
 * thread list, thread-type labels, top hot threads, forum details and the user's prestige in that
 * forum. Every nested class is a plain public-field holder with no logic. ForumThread is also the
 * parent of AttentionAdReq.AdData, so a field change here also changes ad entries.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ForumDisplayVar extends Rsp.Variables {

	public ArrayList<SubListItem> sublist;
	public ArrayList<ForumThread> forum_threadlist;

	public ThreadTypes threadtypes;

	public ForumTopHotThread forumtophotthread;
	public Forum forum;

	public Prestige prestige;

	public static class Prestige {
		public HashMap<Integer, Integer> plevel_setting;
		public boolean sign_status;
		public boolean attention_status;
		public boolean open_sign;
		public boolean open_pname;
		/**
		 * Boxed Boolean, unlike the primitive flags around it, so it stays null unless set instead
		 * of defaulting to false.
		 */
		public Boolean ban_status;
		public String prank;
		public int plevel;
		public String hid_pname_text;
		public String pname;
		public String pbackimg_url;
		public int pvalue;
		public String dateline;

	}

	public static class ThreadTypes {
		/**
		 * LinkedHashMap keeps insertion order, so iterating types returns entries in the order
		 * they were added; a plain HashMap would lose that order.
		 */
		public LinkedHashMap<String, String> types;
		public HashMap<String, String> icons;
		/**
		 * Boxed, so null (never set) is distinct from false.
		 */
		public Boolean listable;
		public String prefix;
		public boolean required;
		public HashMap<String, String> moderators;
	}

	public static class ForumThread {

		/**
		 * Single-bit flags combined in threadicon, so test each with a mask; for example,
		 * threadicon 5 has ZDING (1) and JIANG (4) set but not HOT (2).
		 */
		public static final int THREADICON_ZDING = 0x00000001;
		public static final int THREADICON_HOT = 0x00000002;
		public static final int THREADICON_JIANG = 0x00000004;
		public static final int THREADICON_JING = 0x00000008;

		/**
		 * Masks for the attachment field, not threadicon, even though IMAGE has the same value 2
		 * as HOT; attachment 10 has both the image (2) and video (8) bits.
		 */
		public static final int ATTACHMENT_IMAGE_BIT = 0x00000002;
		public static final int ATTACHMENT_VIDEO_BIT = 0x00000008;

		public String commend;

		public String author;

		public long dbdateline;
		public String replycredit;
		public String member_avatar;

		public String closed;
		public int digest;
		public String lastposter;
		public String dateline;
		public int attachment;
		public String readperm;
		public int displayorder;

		public int recommend_add;
		public int groupid;
		public String views;

		public String heatlevel;

		public String dblastpost;
		public String summary;
		public int threadicon;
		public String lastpost;
		public String authorid;
		public String subject;
		public int replies;
		public int tid;

		public int imagecount;
		public ArrayList<String> imagelist;
		/**
		 * Heights are strings and must be parsed before numeric use; nothing in this class ties
		 * this list's length to imagelist.
		 */
		public ArrayList<String> imagelist_height;

		public int vcat_id;

		public int isAd;

		public int is_recommend;


	}

	public static class Forum {
		public String name;

		public String posts;
		public String autoclose;
		public String todayposts;

		public int mainboard;
		public int news;
		public int videos;

		public boolean subforumonly;

		public int fid;
		public String password;
		public String threads;
		public String forumicon;
		public int fup;
		public String gameicon;
		public String gamename;

		public int attentioncount;
		public String appbanner;
	}

	public static class SubListItem {
		public String category;
		public ArrayList<Forum> data;

	}

	public static class ForumTopHotThread {
		public int open;
		public ArrayList<ForumTopHotThreadItem> data;
	}

	public static class ForumTopHotThreadItem {

		public int tid;
		public String subject;
	}
}
