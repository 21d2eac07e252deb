/*
 * Creates and versions the tasksmanager.db schema: one table with id as the integer primary key,
 * followed by the record's text and integer columns.
 */
package com.quadavan.mwbox.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadManagerDBOpenHelper extends SQLiteOpenHelper {

    public final static String DATABASE_NAME = "tasksmanager.db";

    /**
     * Raising this triggers onUpgrade on existing installs.
     */
    public final static int DATABASE_VERSION = 4;

    public DownloadManagerDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                DownloadManagerDBController.TABLE_NAME
                + String.format("(%s INTEGER PRIMARY KEY, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s INTEGER, %s INTEGER, %s VARCHAR, %s INTEGER, %s VARCHAR, %s INTEGER )",
                "id", "name", "url", "path", "icon", "type", "mini", "authorName", "mapType", "gameMapId", "bid"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {
        db.delete(DownloadManagerDBController.TABLE_NAME,null, null);
        db.execSQL("DROP TABLE " + DownloadManagerDBController.TABLE_NAME);
        onCreate(db);
    }
}
