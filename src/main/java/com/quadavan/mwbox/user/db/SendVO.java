/*
 * Outgoing payload built from a stored Message plus the current user's profile. It implements
 * Serializable.
 */
package com.quadavan.mwbox.user.db;

import com.quadavan.mwbox.user.db.local.Message;

import java.io.Serializable;

public class SendVO implements Serializable {

    public String msgId;
    public int msgType;
    public String receiver;
    public String contentType;
    public String content;
    public String senderUid;
    public UserVO sender;

    public static SendVO build(Message message){
        SendVO sendVO = new SendVO();
        sendVO.msgId = message.sendId;
        // msgType is always 1 here.
        sendVO.msgType = 1;
        sendVO.receiver = message.group.groupId;
        sendVO.contentType = message.contentType;
        // Text messages send content; any other content type sends contentExtra. message.group
        // must be non-null with groupId set.
        if(Message.CONTENT_TYPE_TEXT.equals(message.contentType)){
            sendVO.content = message.content;
        }else {
            sendVO.content = message.contentExtra;
        }
        sendVO.sender = UserVO.createUser();
        sendVO.senderUid = sendVO.sender.id;
        return sendVO;
    }
}
