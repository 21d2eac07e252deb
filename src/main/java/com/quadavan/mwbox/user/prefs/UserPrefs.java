/*
 * Declares the stored account fields for AndroidAnnotations, which builds a preferences class with
 * one accessor per method. Each annotation gives the value read when that key has never been
 * written, so a fresh install reads empty strings, zeros and false.
 */
package com.quadavan.mwbox.user.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * 当前盒子账号，由 UserApi.saveUserPrefs 写入；存在名为 UserPrefs 的文件中。
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface UserPrefs {

    @DefaultString("")
    String token();

    /** 游客标记 */
    @DefaultInt(0)
    int guest();

    /** 盒子 uid */
    @DefaultLong(0)
    long id();

    @DefaultLong(0)
    long yyuid();

    /** 主迷你号 */
    @DefaultLong(0)
    long mini();

    @DefaultString("")
    String nick();

    @DefaultString("")
    String head();

    @DefaultInt(0)
    int gender();

    /** 个人简介 */
    @DefaultString("")
    String mySign();

    @DefaultString("")
    String inRegion();

    @DefaultString("")
    String inCity();

    @DefaultString("")
    String mobile();

    @DefaultString("")
    String weiboId();

    @DefaultString("")
    String weiboNick();

    @DefaultString("")
    String weixinId();

    @DefaultString("")
    String weixinNick();

    @DefaultString("")
    String qqId();

    @DefaultString("")
    String qqNick();

    /** 是否已打开过首次登录的资料填写页 */
    @DefaultBoolean(false)
    boolean isFirstLogin();
}
