/*
 * A forum item whose getName returns forum_name instead of the inherited name field, plus prestige
 * level and display fields.
 */
package com.duowan.bbs.bbs.bean;

public class AttentionForum extends ForumItem {

    public String forum_name;
    public String pname;
    public int plevel;
    public String pvalue;
    public String hid_pname_text;
    public String pbackimg_url;

    @Override
    public String getName() {
        return forum_name;
    }
}
