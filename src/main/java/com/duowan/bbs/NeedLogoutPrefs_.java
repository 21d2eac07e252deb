/*
 * Wraps the private shared-preferences file named "NeedLogoutPrefs" and exposes its single need
 * flag. need() gives a typed field for reading or writing one value directly. edit() returns a
 * chained editor for grouping several writes.
 */
package com.duowan.bbs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class NeedLogoutPrefs_
    extends SharedPreferencesHelper
{


    public NeedLogoutPrefs_(Context context) {
        super(context.getSharedPreferences("NeedLogoutPrefs", Context.MODE_PRIVATE));
    }

    public NeedLogoutPrefsEditor_ edit() {
        return new NeedLogoutPrefsEditor_(getSharedPreferences());
    }

    public BooleanPrefField need() {
        // Here false is the default for get(); BBSApplication calls getOr(true) instead, so an
        // unset key reads as true there.
        return booleanField("need", false);
    }

    public static final class NeedLogoutPrefsEditor_
        extends EditorHelper<NeedLogoutPrefsEditor_>
    {

        /**
         * Package-private, so callers obtain an editor through edit().
         */
        NeedLogoutPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<NeedLogoutPrefsEditor_> need() {
            return booleanField("need");
        }

    }

}
