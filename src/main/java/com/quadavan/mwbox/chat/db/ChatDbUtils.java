/*
 * Keeps a local SQLite store of private chats through ORMLite: one table of conversations with one
 * row per other user's uid, and one table of messages tagged with the same chatId. A lazily built
 * singleton opens the database through the nested helper and holds both DAOs. Every public method
 * wraps its work in try/catch and only logs failures, so writes are silently skipped and reads
 * return null, or for getNoReadCount the sum reached so far. updateChatListInfoById changes
 * nothing until addChatListInfo has created the conversation row. Conversation rows and message
 * rows are deleted by separate calls.
 */
package com.quadavan.mwbox.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quadavan.library.BaseApplication;
import com.quadavan.mwbox.chat.db.local.ChatInfo;
import com.quadavan.mwbox.chat.db.local.ChatListInfo;

import java.sql.SQLException;
import java.util.List;

/**
 * 本地私聊记录：会话列表 (ChatListInfo) 和每个会话的消息 (ChatInfo)。
 * Errors are logged and swallowed like DraftDbUtils does; queries then return null.
 */
public class ChatDbUtils {

    private static final String TAG = "ChatDbUtils";

    /**
     * Built from BaseApplication.app on the first getInstance call and kept for the life of the
     * process.
     */
    private static ChatDbUtils instance;

    private Dao<ChatInfo, Long> chatInfoDao;
    private Dao<ChatListInfo, Long> chatListInfoDao;

    private ChatDbUtils(Context context) {
        ChatDbHelper helper = new ChatDbHelper(context);
        // If getDao throws, the DAO fields stay null; every later call then fails with a
        // NullPointerException inside its own try block, which is only logged.
        try {
            chatInfoDao = helper.getDao(ChatInfo.class);
            chatListInfoDao = helper.getDao(ChatListInfo.class);
        } catch (Throwable throwable) {
            Log.e(TAG, "", throwable);
        }
    }

    /**
     * synchronized so two threads making the first call cannot build two helpers on the same
     * database file.
     */
    public static synchronized ChatDbUtils getInstance() {
        if (instance == null) {
            instance = new ChatDbUtils(BaseApplication.app);
        }
        return instance;
    }

    /**
     * Adds a conversation row for chatId if there is none, dated now so it shows first. An
     * existing row only takes the non-empty profile values given.
     */
    public void addChatListInfo(long chatId, String nick, String head, long yyuid) {
        try {
            // chatId is a unique column, so this finds at most one row.
            ChatListInfo info = getChatListInfoByChatId(chatId);
            if (info == null) {
                info = new ChatListInfo();
                info.chatId = chatId;
                info.chatNick = nick;
                info.chatHead = head;
                info.chatYYUID = yyuid;
                info.msg = "";
                info.sendTime = System.currentTimeMillis();
                chatListInfoDao.create(info);
            } else {
                if (!TextUtils.isEmpty(nick)) {
                    info.chatNick = nick;
                }
                if (!TextUtils.isEmpty(head)) {
                    info.chatHead = head;
                }
                // A yyuid of 0 is treated as unknown and keeps the stored value, just as empty
                // nick and head do.
                if (yyuid != 0) {
                    info.chatYYUID = yyuid;
                }
                chatListInfoDao.update(info);
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "", throwable);
        }
    }

    /**
     * Records the last message of a conversation. noReadCount -1 adds one unread message (a
     * message received); 0 or more sets the count (0 for a message sent here).
     */
    public void updateChatListInfoById(long chatId, String msg, int contentType, int noReadCount) {
        try {
            ChatListInfo info = getChatListInfoByChatId(chatId);
            // Without a conversation row the message summary is dropped, so addChatListInfo has to
            // run first.
            if (info == null) {
                return;
            }
            info.msg = msg;
            info.contentType = contentType;
            info.sendTime = System.currentTimeMillis();
            // Example: a row with 2 unread becomes 3 when a received message passes -1, and 0 when
            // a sent message passes 0.
            if (noReadCount < 0) {
                info.noReadCount++;
            } else {
                info.noReadCount = noReadCount;
            }
            chatListInfoDao.update(info);
        } catch (Throwable throwable) {
            Log.e(TAG, "", throwable);
        }
    }

    /**
     * Marks every message of the conversation as read.
     */
    public void updateNoReadCountById(long chatId) {
        try {
            // A single UPDATE statement without loading the row first; an unknown chatId updates
            // zero rows.
            UpdateBuilder<ChatListInfo, Long> updateBuilder = chatListInfoDao.updateBuilder();
            updateBuilder.updateColumnValue("noReadCount", 0);
            updateBuilder.where().eq("chatId", chatId);
            updateBuilder.update();
        } catch (Throwable throwable) {
            Log.e(TAG, "", throwable);
        }
    }

    /**
     * Unread messages over all conversations.
     */
    public int getNoReadCount() {
        int count = 0;
        try {
            // Only rows with a positive count are fetched; rows holding 2 and 5 unread give 7.
            for (ChatListInfo info : chatListInfoDao.queryBuilder().where().gt("noReadCount", 0).query()) {
                count += info.noReadCount;
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "", throwable);
        }
        return count;
    }

    /**
     * Conversations, latest message first. page starts at 1.
     */
    public List<ChatListInfo> getChatListInfos(long page, long pageSize) {
        List<ChatListInfo> list = null;
        try {
            // Example: page 2 with pageSize 20 skips 20 rows and returns rows 21 to 40, newest
            // sendTime first.
            list = chatListInfoDao.queryBuilder()
                    .orderBy("sendTime", false)
                    .offset((page - 1) * pageSize)
                    .limit(pageSize)
                    .query();
        } catch (Throwable throwable) {
            Log.e(TAG, "", throwable);
        }
        return list;
    }

    public ChatListInfo getChatListInfoByChatId(long chatId) {
        ChatListInfo info = null;
        try {
            info = chatListInfoDao.queryBuilder().where().eq("chatId", chatId).queryForFirst();
        } catch (Throwable throwable) {
            Log.e(TAG, "", throwable);
        }
        return info;
    }

    public void delChatListInfo(long chatId) {
        try {
            DeleteBuilder<ChatListInfo, Long> deleteBuilder = chatListInfoDao.deleteBuilder();
            deleteBuilder.where().eq("chatId", chatId);
            deleteBuilder.delete();
        } catch (Throwable throwable) {
            Log.e(TAG, "", throwable);
        }
    }

    /**
     * Stores a message; ORMLite sets info.id.
     */
    public void addChatInfo(ChatInfo info) {
        try {
            chatInfoDao.create(info);
        } catch (Throwable throwable) {
            Log.e(TAG, "", throwable);
        }
    }

    /**
     * One page of a conversation's messages, newest first. page starts at 1.
     */
    public List<ChatInfo> getChatInfos(long chatId, long page, long pageSize) {
        List<ChatInfo> list = null;
        try {
            // Ordered by the generated id, which grows with each insert, so newest means last
            // stored rather than by sendTime.
            list = chatInfoDao.queryBuilder()
                    .orderBy("id", false)
                    .offset((page - 1) * pageSize)
                    .limit(pageSize)
                    .where().eq("chatId", chatId)
                    .query();
        } catch (Throwable throwable) {
            Log.e(TAG, "", throwable);
        }
        return list;
    }

    /**
     * Sets the send status of one message by its generated id, the id that addChatInfo filled in.
     */
    public void updateChatInfoById(long id, int isSuccess) {
        try {
            UpdateBuilder<ChatInfo, Long> updateBuilder = chatInfoDao.updateBuilder();
            updateBuilder.updateColumnValue("isSuccess", isSuccess);
            updateBuilder.where().idEq(id);
            updateBuilder.update();
        } catch (Throwable throwable) {
            Log.e(TAG, "", throwable);
        }
    }

    /**
     * Deletes every message of the conversation.
     */
    public void delChatInfo(long chatId) {
        // Leaves the conversation row in place; delChatListInfo removes only that row, so clearing
        // a conversation completely takes both calls.
        try {
            DeleteBuilder<ChatInfo, Long> deleteBuilder = chatInfoDao.deleteBuilder();
            deleteBuilder.where().eq("chatId", chatId);
            deleteBuilder.delete();
        } catch (Throwable throwable) {
            Log.e(TAG, "", throwable);
        }
    }

    private static class ChatDbHelper extends OrmLiteSqliteOpenHelper {

        private static final String DATABASE_NAME = "chat.db";
        private static final int DATABASE_VERSION = 1;

        ChatDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, ChatInfo.class);
                TableUtils.createTableIfNotExists(connectionSource, ChatListInfo.class);
            } catch (SQLException e) {
                Log.e(TAG, "", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            try {
                // Upgrading drops both tables, so every conversation and message is lost before
                // the tables are recreated.
                TableUtils.dropTable(connectionSource, ChatInfo.class, true);
                TableUtils.dropTable(connectionSource, ChatListInfo.class, true);
            } catch (SQLException e) {
                Log.e(TAG, "", e);
            }
            // Runs even if a drop failed; createTableIfNotExists then leaves any table that
            // survived as it was.
            onCreate(database, connectionSource);
        }
    }
}
