/*
 * Serializable chat message with its sender, content type, text, times and ids; defines the text
 * (1) and emoji (5) content types.
 */
package com.quadavan.mwbox.chat.response;

import java.io.Serializable;

public class ChatMessageItem implements Serializable {

	public static final int CONTENT_TEXT_TYPE = 1;
	/**
	 * ChatMsgItemProvider1 draws messages of this type without a bubble background and as
	 * non-selectable text.
	 */
	public static final int CONTENT_EMOJI_TYPE = 5;

	public ChatUser sender;
	public int contentType;
	public String msg;
	public long sendTime;
	public long systemTime;
	public long groupId;
    public long id;
    public long receiveUid;
    public int bType;
    public int index;
}
