/*
 * Response entity for one conversation. rs holds the two participants, the message and unread
 * counts, an ignore flag and the list of ChatItem messages. Each ChatItem carries its sender,
 * content, date and time strings, a send_time number, a msg_status and an important flag.
 */
package com.duowan.bbs.user.db;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetChatVar extends BaseEntity {

    public Chat rs;

    public static class Chat implements Serializable {
        public int talker_bbsuid;
        public String talker_bbsusername;
        public int obj_bbsuid;
        public String obj_username;
        public String obj_grouptitle;
        public int dailogMsgNum;
        public int unreadDailogMsgNum;
        public int ignore_usr;
        public ArrayList<ChatItem> dailogMsgList;
    }

    public static class ChatItem implements Serializable {

        /**
         * Named status values declared beside msg_status; the classes here hold them without
         * comparing them to anything.
         */
        public static final int SEND_STATUS = 9;
        public static final int REAN_STATUS = 24;
        public static final int UNREAD_STATUS = 16;

        public int msgid;
        public String content;
        public String extra_info;
        public String member_avatar;
        public String s_date;
        public String s_time;
        public long send_time;
        public String spk_avatar;
        public int spk_bbsuid;
        public String spk_username;
        public int talker_bbsuid;
        public String talker_bbsusername;
        public int msg_status;
        public int important_flag;
    }
}
