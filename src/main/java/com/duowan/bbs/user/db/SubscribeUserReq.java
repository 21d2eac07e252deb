/*
 * Immutable request naming a user by uid together with a subscription action.
 */
package com.duowan.bbs.user.db;

public class SubscribeUserReq {
    public static final String SUBSCRIBE = "on";
    public static final String UN_SUBSCRIBE = "del";
    public final int uid;
    public final String isSubscribe;

    /**
     * Stores isSubscribe as given without checking it; SUBSCRIBE and UN_SUBSCRIBE are the values
     * defined for it.
     */
    public SubscribeUserReq(int uid, String isSubscribe) {
        this.uid = uid;
        this.isSubscribe = isSubscribe;
    }
}
