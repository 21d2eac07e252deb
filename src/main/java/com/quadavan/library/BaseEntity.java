/*
 * Serializable set of public session and member fields with no behaviour, so instances can travel
 * in bundles and intents.
 */
package com.quadavan.library;

import java.io.Serializable;

public class BaseEntity implements Serializable {

    public long id;
    public String cookiepre;
    public String auth;
    public String saltkey;
    public int member_uid;
    public String member_username;
    public int groupid;
    public String formhash;
    public int ismoderator;
    public int adminid;
    public int readaccess;
    public int newnotice;
    public int newpm;
}
