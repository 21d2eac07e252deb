/*
 * Response holding a code, a sign and one ad that has every forum-thread field plus an image and
 * url.
 */
package com.duowan.bbs.comm;

public class AttentionAdReq extends Rsp {

	public int code;
	public String sign;

	public AdData data;

	public static class AdData extends ForumDisplayVar.ForumThread {
		public String image;
		public String url;

	}
}
