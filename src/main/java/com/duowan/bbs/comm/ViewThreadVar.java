/*
 * Data model for viewing one thread: the thread header, the posts with their attachments, comments
 * and poster info, plus forum id and paging values. Every class here is a plain public-field
 * holder with no logic. This ForumThread is a separate type from ForumDisplayVar.ForumThread and
 * holds tid and attachment as strings.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class ViewThreadVar extends Rsp.Variables {

	public ArrayList<ForumPost> postlist;
	public ForumThread thread;
	public int fid;

	public int totalpage;
	public int ppp;
	public int jump_quote_reply_current_page;

	public static class ForumPost {

		public String anonymous;

		/**
		 * Holds its own count next to the list, so count need not equal list.size().
		 */
		public ForumComments comments;
		public String attachment;
		public String status;
		public String message;
		public int first;
		public String number;
		public int tid;
		public int support;
		public int authorid;
		public String htmlon;
		public int pid;
		public String subject;
		public String memberstatus;
		public String authortitle;
		public ForumPinfo pinfo;
		public String dateline;
		public ArrayList<ForumAttachment> attachments;
		public long dbdateline;
		public int groupid;
		public int vcat_id;
		/**
		 * Integers here, unlike the string image lists in the other thread models.
		 */
		public ArrayList<Integer> imagelist;
		public String author;
		public String member_avatar;
		public String dateline_nor;
		public String adminid;
		public int is_recommend;
		public String username;
		public String authortitlecolor;
	}

	public static class ForumAttachment {

		public String imgalt;
		public String price;
		public String uid;
		public String attachment;
		public String picid;
		public String dateline;
		public String remote;
		public String attachsize;
		public String filesize;
		public String readperm;
		public String filename;
		public String payed;
		public String ext;
		public String tid;
		/**
		 * Only height and width are ints; every other attachment field, including attachsize and
		 * filesize, is a String.
		 */
		public int height;
		public int width;
		public String downloads;
		public String aid;
		public String thumb;
		public String url;
	}

	public static class ForumComment {

		public int authorid;
		public String comment;
		public int id;
		public int replied_uid;
		public String author;
		public String replied_username;
	}

	public static class ForumComments {

		public int count;
		public ArrayList<ForumComment> list;
	}

	public static class ForumPinfo {

		public String plevel;
		/**
		 * Both values are strings, so compare them by value, not as booleans or numbers.
		 */
		public String has_attention;
	}

	public static class ForumThread {

		public static final int THREADICON_ZDING = 0x00000001;
		public static final int THREADICON_HOT = 0x00000002;
		public static final int THREADICON_JIANG = 0x00000004;
		public static final int THREADICON_JING = 0x00000008;

		/**
		 * Masks for threadicon and attachment. attachment is a String in this class, so parse it
		 * to an int before masking; for example, "10" parses to 10, which has the image (2) and
		 * video (8) bits.
		 */
		public static final int ATTACHMENT_IMAGE_BIT = 0x00000002;
		public static final int ATTACHMENT_VIDEO_BIT = 0x00000008;

		/**
		 * A String here, but an int in ForumPost and in ForumDisplayVar.ForumThread.
		 */
		public String tid;
		public String price;
		public String attachment;
		public int forum_fid;
		public String forum_name;

		public int is_recommend;

		public int authorid;

		public String dateline;
		public String type_name;

		public int recommend_add;
		public int views;

		public String subject;

		public int replies;

		public int favour_status;

		public String member_avatar;

		public String closed;

		public String typeid;
		public String author;
		public int threadicon;
	}

}
