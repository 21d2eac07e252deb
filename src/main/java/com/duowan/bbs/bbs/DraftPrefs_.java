/*
 * Gives typed access to a private preferences file named DraftPrefs. Each accessor wraps one key
 * with its default, 0 for id and an empty string for draftList. edit returns an editor for chained
 * writes to the same keys. DraftListActivity reads and writes draftList through it as a JSON
 * string.
 */
package com.duowan.bbs.bbs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class DraftPrefs_ extends SharedPreferencesHelper {

    public DraftPrefs_(Context context) {
        // MODE_PRIVATE limits the file to this app.
        super(context.getSharedPreferences("DraftPrefs", Context.MODE_PRIVATE));
    }

    public DraftPrefsEditor_ edit() {
        return new DraftPrefsEditor_(getSharedPreferences());
    }

    public LongPrefField id() {
        return longField("id", 0L);
    }

    public StringPrefField draftList() {
        // DraftListActivity treats this empty default as no saved drafts.
        return stringField("draftList", "");
    }

    public static final class DraftPrefsEditor_ extends EditorHelper<DraftPrefsEditor_> {

        DraftPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public LongPrefEditorField<DraftPrefsEditor_> id() {
            return longField("id");
        }

        public StringPrefEditorField<DraftPrefsEditor_> draftList() {
            return stringField("draftList");
        }
    }
}
