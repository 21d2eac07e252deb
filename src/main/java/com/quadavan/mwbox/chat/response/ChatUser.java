/*
 * Serializable chat user with two ids, a nickname and an avatar address.
 */
package com.quadavan.mwbox.chat.response;

import java.io.Serializable;

public class ChatUser implements Serializable {

    public long yyuid;
    public long uid;
    public String nick;
    public String head;

}
