/*
 * Data model for a page of threads with a perpage value. Each thread carries its own reply
 * messages in messagelist.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetUserRepliesVar extends Rsp.Variables {

	public int perpage;
	public ArrayList<UserReplyItem> data;

	public static class ReplyItem {

		public String message;
		public String time;
		public int pid;
	}

	public static class UserReplyItem {

		/**
		 * Masks tested against attachment: 2 means image only, and 10 means both image and video.
		 */
		public static final int ATTACHMENT_IMAGE_BIT = 0x00000002;
		public static final int ATTACHMENT_VIDEO_BIT = 0x00000008;

		public String author;
		public String lastposter;
		public String dateline;
		public int imagecount;
		public String lastpost;
		public String member_avatar;
		public int digest;
		public String subject;
		public int fid;
		public int displayorder;
		/**
		 * Each ReplyItem has its own pid, message and time, separate from the thread's tid.
		 */
		public ArrayList<ReplyItem> messagelist;
		public int authorid;
		public int replies;
		public int views;
		public int attachment;
		public ArrayList<String> imagelist;
		public String forumname;
		public int tid;
	}
}
