/*
 * Serializable prestige state: sign and attention flags, level, value, rank and a plevel_setting
 * Integer-to-Integer map, with ban_status a boxed Boolean that may be null.
 */
package com.duowan.bbs.bbs.bean;

import java.io.Serializable;
import java.util.HashMap;

public class Prestige implements Serializable {
    public boolean open_sign;
    public boolean open_pname;
    public boolean sign_status;
    public boolean attention_status;
    public String prank;
    public HashMap<Integer,Integer> plevel_setting;
    public Boolean ban_status;
    public int pvalue;
    public String dateline;
    public String hid_pname_text;
    public String pbackimg_url;
    public int plevel;
    public String pname;
}
