/*
 * Declares the draft preference store with a long id and a string draftList.
 */
package com.duowan.bbs.bbs;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface DraftPrefs {

    long id();

    String draftList();

}
