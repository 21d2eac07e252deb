/*
 * Reads, inserts and deletes download records in the downloadmanager table of a writable database
 * opened once in the constructor. Rows are split by the type column. A record's primary key is
 * FileDownloadUtils.generateId(url, path), the same id the downloader uses.
 */
package com.quadavan.mwbox.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.quadavan.mwbox.MwBoxApplication;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerDBController {


    public static final String TABLE_NAME = "downloadmanager";

    /**
     * Opened writable once and kept for the controller's lifetime; every method uses it directly.
     */
    private final SQLiteDatabase db;

    public DownloadManagerDBController() {
        final DownloadManagerDBOpenHelper openHelper = new DownloadManagerDBOpenHelper(MwBoxApplication.getInstance());
        db = openHelper.getWritableDatabase();
    }

    public List<DownloadModel> getAllTasks(int type) {
        // The type value is concatenated into the query. Rows are walked from last to first, so
        // the list comes back in the reverse of the cursor's order. An empty result gives an empty
        // list, and the cursor is closed in every case.
        final Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME +
                " WHERE type=" + type, null);
        final List<DownloadModel> list = new ArrayList<>();
        try {
            if (!c.moveToLast()) {
                return list;
            }

            do {
                final DownloadModel model = new DownloadModel();
                model.setId(c.getInt(c.getColumnIndex("id")));
                model.setName(c.getString(c.getColumnIndex("name")));
                model.setUrl(c.getString(c.getColumnIndex("url")));
                model.setPath(c.getString(c.getColumnIndex("path")));
                model.setIcon(c.getString(c.getColumnIndex("icon")));
                model.setType(c.getInt(c.getColumnIndex("type")));
                model.mini = c.getLong(c.getColumnIndex("mini"));
                model.authorName = c.getString(c.getColumnIndex("authorName"));
                model.mapType = c.getInt(c.getColumnIndex("mapType"));
                model.gameMapId = c.getString(c.getColumnIndex("gameMapId"));
                model.bid = c.getInt(c.getColumnIndex("bid"));

                list.add(model);
            } while (c.moveToPrevious());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Returns null when url or path is empty, or when insert reports -1. One such case is a row
     * with the same id already existing, since id is the primary key.
     */
    public DownloadModel addTask(String url, String path,String name,String icon,int type,long mini,String authorName,int mapType,String gameMapId,long bid) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)){
            return null;
        }
        final int id = FileDownloadUtils.generateId(url, path);
        final DownloadModel model = new DownloadModel();
        model.setId(id);
        model.setName(name);
        model.setUrl(url);
        model.setPath(path);
        model.setIcon(icon);
        model.setType(type);
        model.mini = mini;
        model.authorName = authorName;
        model.mapType = mapType;
        model.gameMapId = gameMapId;
        model.bid = bid;

        final boolean succeed = db.insert(TABLE_NAME, null, model.toContentValues()) != -1;
        return succeed ? model : null;
    }

    /**
     * Returns the number of rows deleted, which is 0 when the id is absent.
     */
    public int deleteTask(int id) {
        String[] ids = {String.valueOf(id)};
        return db.delete(TABLE_NAME, "id=?", ids);
    }




}
