package com.duowan.bbs.message.db;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Chat list payload: one row per conversation; the unread notice count is BaseEntity's newnotice.
 */
public class GetChatListVar extends BaseEntity {
    /**
     * 聊天消息列表详情
     */
    public ArrayList<ChatListItem> rs;

    public static class ChatListItem implements Serializable {
        /**
         * These constants are the msg_status codes described on that field.
         */
        public static final int SEND_STATUS = 9;
        public static final int UNREAD_STATUS = 16;
        public static final int REAN_STATUS = 24;


        /*
         * 聊天对象的yy uid
         */

        public long talker_yyuid;
        /*
         * 聊天对象的bbs用户名
         */

        public String talker_bbsusername;
        /*
         * 聊天对象的bbsuid
         */

        public int talker_bbsuid;
        /**
         * 会话的最后一条消息
         */

        public String content;
        /*
         * 头像路径
         */

        public String member_avatar;
        /*
         * 时间
         */

        public String s_date;
        /*
         * 最后一条记录对应的时间戳
         */

        public long send_time;
        /*
         * 消息状态，9：已发送，16：未读，24：已读
         */

        public int msg_status;
        /*
         * 时间
         */

        public String s_time;

        public int msgid;
    }
}
