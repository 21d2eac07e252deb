/*
 * Holds three boolean relation flags: friend, black and beBlack.
 */
package com.quadavan.mwbox.friends.response;

import java.io.Serializable;

public class FriendRelResponse implements Serializable {

	public boolean friend;
	public boolean black;
	public boolean beBlack;
}
