/*
 * Response entity for a user's profile page. space holds the UserProfile with identity, counts,
 * credit values, follow state, followed forums and recent threads as UserThreadItem entries. The
 * profile only carries data, and its int codes are meant to be compared against the constants
 * declared here.
 */
package com.duowan.bbs.user.db;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class GetUserProfileVar extends BaseEntity {

    public UserProfile space;

    public static class UserThreadItem implements Serializable {
        public String subject; // 帖子标题
        public int tid; // 帖子id
        public String summary; // 帖子图文总结
    }

    public static class UserProfile implements Serializable {

        /**
         * These constants match the gender field's codes, so code can compare against names
         * instead of bare numbers.
         */
        public final static int UNKNOWN = 0;
        public final static int MALE = 1;
        public final static int FEMALE = 2;

        /**
         * Values to compare is_subscribe against.
         */
        public final static int SUBSCRIBED = 1;
        public final static int UN_UBSCRIBED = 0;
        public String avatar;
        public int uid;
        public String username;
        public String nickname;
        public int credits;
        public String age; // 年龄
        public int gender; // 0: 未知 1: 男生 2: 女生
        public int friends;
        public int follower;
        public int following;

        public int is_subscribe; // 1: 已关注,0:未关注
        public int is_friend; // 1: 相互关注,0:未关注

        public int groupid;
        public int extcredits1; // 积分
        public int extcredits2; // 经验
        public int extcredits4; // 黄钻

        public int extcredits8; // 声望

        public int vcat_id;
        public int threads;
        public int posts;

        public int favour_thread_num;

        public int medal_count; // 勋章数量
        public int attention_forums_num; // 关注版块数
        public List<String> attention_forums; // 关注的版块
        /**
         * Each entry carries the subject, tid and summary of one thread.
         */
        public List<UserThreadItem> threads_list;

    }
}
