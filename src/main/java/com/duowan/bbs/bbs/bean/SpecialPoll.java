/*
 * A serializable poll: voting rules, voter count, expirations and the option list, where each
 * PollOption carries its text, id, votes, percent and width.
 */
package com.duowan.bbs.bbs.bean;

import java.io.Serializable;
import java.util.List;

public class SpecialPoll implements Serializable {
    public boolean allowvote;
    public int multiple;
    public int visiblepoll;
    public int maxchoices;
    public int voterscount;
    public long expirations;
    public List<PollOption> polloptions;

    public static class PollOption implements Serializable {
        public String polloption;
        public String polloptionid;
        public String color;

        public int votes;
        public float percent;
        public String width;

        /**
         * Not set by any constructor, so it starts false.
         */
        public boolean selected;
    }
}
