package com.quadavan.mwbox.chat.db.local;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 私聊列表中的一个会话：对方的资料、最后一条消息和未读数
 */
@DatabaseTable(tableName = "chat_list_info")
public class ChatListInfo implements Serializable {

    @DatabaseField(generatedId = true)
    public long id;

    /**
     * uid of the other person; one row per chatId.
     */
    @DatabaseField(unique = true)
    public long chatId;

    @DatabaseField
    public String chatNick;

    @DatabaseField
    public String chatHead;

    @DatabaseField
    public long chatYYUID;

    /**
     * Last message of the conversation and its content type.
     */
    @DatabaseField
    public String msg;

    @DatabaseField
    public int contentType;

    /**
     * Time of the last message, or of the row's creation while it has none; the list is sorted by
     * it, newest first.
     */
    @DatabaseField
    public long sendTime;

    @DatabaseField
    public int noReadCount;
}
