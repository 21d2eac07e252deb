/*
 * Opens the SQLite file comment_draft.db through ORMLite and creates the CommentDraft table when
 * Android first creates the file.
 */
package com.quadavan.mwbox.comment.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quadavan.mwbox.comment.db.local.CommentDraft;

import java.sql.SQLException;

/**
 * Database of DraftDbUtils: the CommentDraft table of unsent comments.
 */
public class DraftDbHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DraftDbHelper";

    public static final String DATABASE_NAME = "comment_draft.db";
    /**
     * Raising this number makes Android call onUpgrade on the next open, which discards every
     * stored draft.
     */
    public static final int DATABASE_VERSION = 1;

    public DraftDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // A failure here is only logged, leaving the database without the table.
            TableUtils.createTableIfNotExists(connectionSource, CommentDraft.class);
        } catch (SQLException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Drafts are disposable, so an upgrade starts an empty table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, CommentDraft.class, true);
        } catch (SQLException e) {
            Log.e(TAG, "", e);
        }
        // Runs even if the drop failed; createTableIfNotExists then keeps the old table as it was.
        onCreate(database, connectionSource);
    }
}
