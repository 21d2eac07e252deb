/*
 * Stores at most one local comment draft per target and type, using an ORMLite DAO for
 * CommentDraft rows obtained from DraftDbHelper. The constructor opens the DAO and prunes old rows
 * once; getDraft, setDraft and clearDraft then all select rows by the same targetId and type pair.
 * Every method catches Throwable and logs it, so a failed database call never reaches the caller.
 */
package com.quadavan.mwbox.comment.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.quadavan.mwbox.comment.db.local.CommentDraft;

import java.util.List;

public class DraftDbUtils {
    String TAG = "DraftDbUtils";
    public Dao<CommentDraft, Integer> dao;


    /**
     * If getDao throws, dao stays null; each later call then fails inside its own try block and is
     * only logged, so getDraft returns null.
     */
    public DraftDbUtils(Context context) {
        this.dao = null;
        if (dao == null) {
            DraftDbHelper dbHelper = new DraftDbHelper(context);
            try {
                dao = dbHelper.getDao(CommentDraft.class);
                tryClear();
            } catch (Throwable throwable) {
                Log.e(TAG, "", throwable);
            }
        }
    }

    /**
     * Keeps the table at 8 rows or fewer by deleting the oldest by createTime. For example, 11
     * rows gives 3 extra rows, and the 3 earliest are deleted.
     */
    public void tryClear() {
        try {
            long yichu = this.dao.countOf() - 8;
            if (yichu > 0) {
                List<CommentDraft> dellist = this.dao.queryBuilder().limit(yichu).orderBy("createTime", true).query();
                if (dellist != null) {
                    this.dao.delete(dellist);
                }
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "", throwable);
        }
    }

    /**
     * Returns the first row matching both targetId and type, or null when none matches or the
     * query fails.
     */
    public CommentDraft getDraft(long targetId, int type) {
        CommentDraft draft = null;
        try {
            draft = this.dao.queryBuilder().where().eq("targetId", targetId).and().eq("type", type).queryForFirst();
        } catch (Throwable throwable) {
            Log.e(TAG, "", throwable);
        }
        return draft;
    }

    public void setDraft(long targetId, int type, String content) {
        try {
            // Deleting first keeps one row per pair. If create then fails, the earlier draft is
            // already gone and nothing replaces it.
            clearDraft(targetId, type);

            CommentDraft draft = new CommentDraft();
            draft.targetId = targetId;
            // createTime is the key tryClear uses to decide which drafts are oldest.
            draft.createTime = System.currentTimeMillis();
            draft.type = type;
            draft.content = content;
            this.dao.create(draft);
        } catch (Throwable throwable) {
            Log.e(TAG, "", throwable);
        }
    }

    public void clearDraft(long targetId, int type) {
        try {
            DeleteBuilder<CommentDraft, Integer> deleteBuilder = this.dao.deleteBuilder();
            deleteBuilder.where().eq("targetId", targetId).and().eq("type", type);
            deleteBuilder.delete();
        } catch (Throwable throwable) {
            Log.e(TAG, "", throwable);
        }
    }
}
