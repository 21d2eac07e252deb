/*
 * Serializable holder for a single chat bulletin text.
 */
package com.quadavan.mwbox.chat.response;

import java.io.Serializable;

public class ChatBulletinItem implements Serializable {

	public String bulletin;

    public ChatBulletinItem(String bulletin){
    	this.bulletin = bulletin;
    }
}
