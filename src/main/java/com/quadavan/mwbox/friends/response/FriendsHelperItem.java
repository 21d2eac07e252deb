/*
 * Serializable item with a fixed display name and a send time supplied at construction.
 */
package com.quadavan.mwbox.friends.response;

import java.io.Serializable;

public class FriendsHelperItem implements Serializable{

	public String name = "好友助手";
	public long sendTime;
	
	public FriendsHelperItem(long sendTime){
		this.sendTime = sendTime;
	}
}
