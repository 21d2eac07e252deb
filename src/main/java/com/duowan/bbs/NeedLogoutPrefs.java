/*
 * Declares the boolean flag that marks a pending forced logout.
 */
package com.duowan.bbs;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface NeedLogoutPrefs {
    boolean need();
}
