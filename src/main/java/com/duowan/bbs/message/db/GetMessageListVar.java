/*
 * Gson-mapped payload for the system notice list. noticelist holds one SystemMessage per notice,
 * which SystemMessageFragment loads and SystemMessageAdapter renders.
 */
package com.duowan.bbs.message.db;

import com.google.gson.annotations.SerializedName;
import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetMessageListVar extends BaseEntity {
    public ArrayList<SystemMessage> noticelist;


    public static class SystemMessage implements Serializable {
        public static final String TYPE_SYSTEM = "system";
        public int id;
        public String note;
        public String type;
        /**
         * The JSON key is "new", which cannot be a Java field name, so it is mapped here.
         */
        @SerializedName("new")
        public int isRead;
        public long dateline;
        public int from_id;
        public int from_num;
        public String author;
        public int authorid;
        public String reason;
        public String member_avatar;
        public int uid;
        public String friendly_time;
    }
}
