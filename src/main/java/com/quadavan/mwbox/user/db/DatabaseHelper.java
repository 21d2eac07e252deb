package com.quadavan.mwbox.user.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quadavan.mwbox.user.db.local.Group;
import com.quadavan.mwbox.user.db.local.Message;

import java.sql.SQLException;

/**
 * Push message store behind GroupDao and MessageDao: the message_group and message tables.
 * Obtained through OpenHelperManager, which needs the public (Context) constructor.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    public static final String DATABASE_NAME = "message.db";
    public static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Group.class);
            TableUtils.createTableIfNotExists(connectionSource, Message.class);
        } catch (SQLException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * The tables only cache pushed messages, so they are rebuilt rather than migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, Message.class, true);
            TableUtils.dropTable(connectionSource, Group.class, true);
        } catch (SQLException e) {
            Log.e(TAG, "", e);
        }
        onCreate(database, connectionSource);
    }
}
