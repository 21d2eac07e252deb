/*
 * Message table queries: a next-id value, the signed-in user's unread total, and one page of a
 * group's messages, newest first. The raw SQL strings are built from the column constants of
 * Message and Group.
 */
package com.quadavan.mwbox.user.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;
import com.quadavan.library.BaseApplication;
import com.quadavan.mwbox.user.db.local.Group;
import com.quadavan.mwbox.user.db.local.Message;

import java.sql.SQLException;
import java.util.List;

public class MessageDao extends RuntimeExceptionDao<Message, Long> {

    public MessageDao(Dao<Message, Long> dao) {
        super(dao);
    }

    public long maxId(){
        // Returns one more than the largest id in the message_message table, as a single long.
        return queryRawValue("select max(id) + 1 from message_message");
    }

    public long unreadCount(){
        GenericRawResults<String[]> result = null;
        long count = 0;
        try {
            result = queryRaw("select count(m."+Message.ID+")" +
                    " from message_message" +
                    " m join " + Group.TABLE_NAME +" g on g."+ Group.ID+" = m." + Message.GROUP_ID +
                    "  where m." + Message.IS_READ + " = ? and g." + Group.USER_ID + " = ?",
                    "0", BaseApplication.APP_UID != null ? BaseApplication.APP_UID : "0");
            if(result != null){
                // The count query yields one row; its only column is parsed.
                count = Long.parseLong(result.getFirstResult()[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            if(result != null){
                try {result.close();} catch (SQLException e) {e.printStackTrace();}
            }
        }
        return count;
    }

    public List<Message> findByGroup(long gid, long page, long size){
        List<Message> messages = null;
        try {
            Where<Message, Long> wheres = queryBuilder().orderBy(Message.CREATE_TIME, false)
                    .offset((page - 1) * size).limit(size).where().eq(Message.GROUP_ID, gid);
            messages = wheres.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }
}
