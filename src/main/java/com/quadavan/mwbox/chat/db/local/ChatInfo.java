package com.quadavan.mwbox.chat.db.local;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 一条私聊消息，按 chatId（对方的 uid）归到一个会话里
 */
@DatabaseTable(tableName = "chat_info")
public class ChatInfo implements Serializable {

    /**
     * Filled by ORMLite when the row is created.
     */
    @DatabaseField(generatedId = true)
    public long id;

    /**
     * uid of the other person in the conversation, for sent and received messages alike.
     */
    @DatabaseField(index = true)
    public long chatId;

    /**
     * 1 text, 5 emoji, 12 local notice (friend added, block changed)
     */
    @DatabaseField
    public int contentType;

    @DatabaseField
    public String msg;

    @DatabaseField
    public long sendTime;

    @DatabaseField
    public String sendHead;

    @DatabaseField
    public String sendNick;

    @DatabaseField
    public long sendUID;

    @DatabaseField
    public long sendYYUID;

    /**
     * 0 sending, 1 sent, 2 failed
     */
    @DatabaseField
    public int isSuccess;
}
