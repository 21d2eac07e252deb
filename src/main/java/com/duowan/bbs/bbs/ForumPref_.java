/*
 * Backs the ForumPref keys with the SharedPreferences file named ForumPref, opened in mode 0,
 * which is private mode. Each getter returns a field wrapper for one key together with its default
 * value. edit() returns an editor whose methods return field editors for the same keys, and each
 * field editor chains back to the editor so several writes can be batched.
 */
package com.duowan.bbs.bbs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class ForumPref_
    extends SharedPreferencesHelper
{

    public ForumPref_(Context context) {
        // Every instance opens the same named file, so all ForumPref_ objects read and write the
        // same values.
        super(context.getSharedPreferences("ForumPref", 0));
    }

    public ForumPref_.ForumPrefEditor_ edit() {
        return new ForumPref_.ForumPrefEditor_(getSharedPreferences());
    }

    public LongPrefField id() {
        // Defaults apply when a key is absent: 0 for id, false for noPicMode, 0 for selectedForum
        // and an empty string for readPostList.
        return longField("id", 0);
    }

    public BooleanPrefField noPicMode() {
        return booleanField("noPicMode", false);
    }

    public IntPrefField selectedForum() {
        return intField("selectedForum", 0);
    }

    public StringPrefField readPostList() {
        return stringField("readPostList", "");
    }

    public static final class ForumPrefEditor_
        extends EditorHelper<ForumPref_.ForumPrefEditor_>
    {

        /**
         * No access modifier, so code outside this package gets an editor only through edit().
         */
        ForumPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public LongPrefEditorField<ForumPref_.ForumPrefEditor_> id() {
            // Key strings here must match the getter keys above, or values written here are never
            // read back by the getters.
            return longField("id");
        }

        public BooleanPrefEditorField<ForumPref_.ForumPrefEditor_> noPicMode() {
            return booleanField("noPicMode");
        }

        public IntPrefEditorField<ForumPref_.ForumPrefEditor_> selectedForum() {
            return intField("selectedForum");
        }

        public StringPrefEditorField<ForumPref_.ForumPrefEditor_> readPostList() {
            return stringField("readPostList");
        }

    }

}
