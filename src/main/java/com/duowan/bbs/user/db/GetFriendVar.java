/*
 * Response entity for a user's friend list, with a count and FriendItem entries that sort()
 * reorders by the first letter of each username.
 */
package com.duowan.bbs.user.db;

import com.duowan.bbs.common.util.FirstLetterUtil;
import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GetFriendVar extends BaseEntity {
    public int count;
    public ArrayList<FriendItem> list;

    /**
     * 对人群按A~Z 以及#号排序
     */
    @SuppressWarnings("unchecked")
    public void sort() {
        // Collections.sort is stable, so friends with the same first letter keep the order they
        // arrived in; list must be non-null.
        Collections.sort(list, new SortPersonByFirstLetter());
    }

    class SortPersonByFirstLetter implements Comparator<FriendItem>, Serializable {

        @Override
        public int compare(FriendItem frist, FriendItem second) {
            String section1 = FirstLetterUtil.getFirstLetter(frist.username);//获取拼音首字母
            String section2 = FirstLetterUtil.getFirstLetter(second.username);

            // Compares only the letter strings that FirstLetterUtil returns, not the full
            // usernames.
            return section1.compareTo(section2);
        }
    }

    public static class FriendItem implements Serializable {
        public String username;
        public String member_avatar;
        public int uid;
        public boolean isSection;//是否为首字母index盒子

    }
}
