/*
 * Holds the fields of a post (uid, bid, text, pics, type) and serializes them to a JSON string
 * with Gson.
 */
package com.quadavan.mwbox.comment.db.local;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class PostJson implements Serializable {

	public long uid;
	
	public long bid;
	
	public String text;
	
	public ArrayList<String> pics;
	
	public int type;
	
	/**
	 * Gson writes the public fields of this object. If serialization throws, the stack trace is
	 * printed and "" is returned.
	 */
	public String toJson() {

		Gson gson = null;
		String result = "";

		try {

			gson = new Gson();
			result = gson.toJson(this);

		} catch (Exception e1) {

			e1.printStackTrace();
		}
		return result;
	}
}
