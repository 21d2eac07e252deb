/*
 * Holds the common fields of a server response envelope; needLogin is true only when a Message is
 * present and its messageval equals TO_LOGIN.
 */
package com.quadavan.library.net.response;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    public static final String TO_LOGIN = "to_login";
    public static class Message {
        public String messageval;
        public String messagestr;
    }
    public String Version;
    public String Charset;
    public Message Message;
    public boolean needLogin(){
        return Message != null && TO_LOGIN.equals(Message.messageval);
    }
    public int result;
    public int code;
    public String msg;
}
