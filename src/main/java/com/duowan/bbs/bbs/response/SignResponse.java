package com.duowan.bbs.bbs.response;

import com.quadavan.library.BaseEntity;

/**
 * 网站签到的返回
 */
public class SignResponse extends BaseEntity {

    /**
     * Holds everything a sign-in reply reports, nested in a single SignData object.
     */
    public SignData signdata;

    /**
     * Beyond the commented fields, it also carries gameid, sign_rank, newpname, latest_sign_time
     * and upgrade as given by the server.
     */
    public static class SignData {
        public int gameid;

        public int newplevel; //签到后新的积分

        public int sign_days_sum; //累计签到天数
        public int sign_conti_days;  //新的连续签到天数
        public int sign_rank;
        public int add_all_money; //签到获得的游币

        public int add_all_pvalue; //签到获得的热度
        public String newpname;
        public int latest_sign_time;
        public int upgrade;

    }

}
