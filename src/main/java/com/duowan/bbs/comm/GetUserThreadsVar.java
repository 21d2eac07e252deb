/*
 * Data model for a list of thread items with a perpage value. Each item carries its forum, counts,
 * images and flag fields, with no logic.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetUserThreadsVar extends Rsp.Variables {

	public int perpage;
	public ArrayList<ThreadItem> data;

	public static class ThreadItem {

		/**
		 * Single bits combined in threadicon; for example, threadicon 9 means ZDING (1) and JING
		 * (8).
		 */
		public static final int THREADICON_ZDING = 0x00000001;
		public static final int THREADICON_HOT = 0x00000002;
		public static final int THREADICON_JIANG = 0x00000004;
		public static final int THREADICON_JING = 0x00000008;

		/**
		 * Masks for attachment; IMAGE has the same value 2 as HOT but is tested against a
		 * different field.
		 */
		public static final int ATTACHMENT_IMAGE_BIT = 0x00000002;
		public static final int ATTACHMENT_VIDEO_BIT = 0x00000008;

		public String author;
		public String lastposter;
		public String dateline;
		public int imagecount;
		public String lastpost;
		public int displayorder;
		public String subject;
		public int fid;

		public int groupid;
		public String member_avatar;
		public int recommend_add;
		public int digest;
		public int authorid;
		public int replies;
		public int views;
		public ArrayList<String> imagelist;
		public String forumname;
		public int tid;

		public String commend;
		public String closed;
		public int attachment;
		public String summary;
		public String readperm;
		public int threadicon;
		/**
		 * An int here, but a String in ForumDisplayVar.ForumThread.
		 */
		public int replycredit;
		public int vcat_id;
	}
}
