/*
 * Holds one uploaded picture's two URL strings and its order.
 */
package com.quadavan.mwbox.comment.db.local;

public class UploadPicResult {
	public String url;
	public String upUrl;
	public int order;
}
