/*
 * Event carrying a list of picture URI strings. uris is never null after construction, though it
 * may be empty.
 */
package com.quadavan.mwbox.comment.event;

import com.quadavan.library.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class SelectPicEvent extends BaseEntity {

	public SelectPicEvent(){
		this(null);
	}
	
	/**
	 * A null uri gives an empty list. Otherwise the list holds just that one uri.
	 */
	public SelectPicEvent(String uri){
		this.uris = new ArrayList<String>();
		if(uri!=null){
			this.uris.add(uri);
		}
	}
	
	public List<String> uris;
	
}
