/*
 * Response with an int code and a SignItem that carries a single reward_month value.
 */
package com.duowan.bbs.user.db;

import java.io.Serializable;

public class Sign implements Serializable {

    public int code;
    public SignItem data;

    public static class SignItem implements Serializable {
        public int reward_month;
    }

}
