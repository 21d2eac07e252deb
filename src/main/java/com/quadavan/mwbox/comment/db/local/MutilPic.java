/*
 * Holds a list of picture strings together with a selected index, and is Serializable.
 */
package com.quadavan.mwbox.comment.db.local;

import java.io.Serializable;
import java.util.List;

public class MutilPic implements Serializable {

	public List<String> pics;
	public int idx;
	public MutilPic(List pics, int idx){
		this.pics = pics;
		this.idx = idx;
	}
	/**
	 * Returns "" instead of throwing when pics is null or idx is past the end, for example idx 3
	 * with three pics.
	 */
	public String getPic(){
		if(pics==null||pics.size()<=idx){
			return "";
		}
		return pics.get(idx);
	}
}
