/*
 * Reads and writes conversation groups and their messages' read flags for the user in
 * BaseApplication.APP_UID. It uses ORMLite, whose base class turns SQL exceptions into runtime
 * ones. Every group query filters on that user id, so results depend on who is signed in.
 * findAndFillUnread builds on find: it then fills each group's unread field from a count of unread
 * messages per group, joined to the group table.
 */
package com.quadavan.mwbox.user.db;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.quadavan.library.BaseApplication;
import com.quadavan.mwbox.user.db.local.Group;
import com.quadavan.mwbox.user.db.local.Message;

import java.sql.SQLException;
import java.util.List;

public class GroupDao extends RuntimeExceptionDao<Group, Long>{

    public GroupDao(Dao<Group, Long> dao) {
        super(dao);
    }

    public Group findGroup(String groupId){
        Group group = null;
        // With no signed-in user this returns null without querying.
        if(TextUtils.isEmpty(BaseApplication.APP_UID))
            return group;
        try {
            group = queryBuilder().where().eq(Group.GROUP_ID, String.valueOf(groupId)).and().eq(Group.USER_ID, BaseApplication.APP_UID).queryForFirst();
        } catch (SQLException e) {
            // A query failure is printed and null is returned, the same as no match.
            e.printStackTrace();
        }
        return group;
    }

    public Group createGroup(Context context, String groupId){
        // Find-or-create: an existing row for this group and user is returned. Otherwise a new row
        // is inserted, and ORMLite sets its generated id on the returned object.
        Group group = findGroup(groupId);
        if(group == null){
            group = new Group();
            group.groupId = groupId;
            group.userId = BaseApplication.APP_UID;
            create(group);
        }
        return group;
    }


    public List<Group> find(Context context){

        List<Group> group = null;
        try {
            // Newest update_time comes first; a failed query returns null.
            group = queryBuilder().orderBy(Group.UPDATE_TIME, false).where().eq(Group.USER_ID, BaseApplication.APP_UID).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return group;
    }

    public void updateMessageUnread(Context context, long grouipDBID){
        // Sets is_read to 1 on every message whose group column holds the given database id
        // (Group.id, not the groupId string).
        executeRaw("update " + Message.TABLE_NAME + " set " + Message.IS_READ + " = 1 where "+ Message.GROUP_ID+" = ? ", String.valueOf(grouipDBID));
    }

    public List<Group> findAndFillUnread(Context context){
        List<Group> groups = find(context);
        if(groups == null || groups.isEmpty())
            return groups;
        // Each row is [group db id, unread count] as strings. For example, row ["7","3"] sets
        // unread to 3 on the group whose id is 7. Groups with no row keep their stored value.
        GenericRawResults<String[]> result = queryRaw("select m." + Message.GROUP_ID + ", count(m."+Message.ID+") from " + Message.TABLE_NAME
                + " m join " + Group.TABLE_NAME + " g on g." + Group.ID + " = m." +  Message.GROUP_ID + " where m." + Message.IS_READ + " = ? and g." + Group.USER_ID + " = ? group by m." + Message.GROUP_ID,
                "0", BaseApplication.APP_UID);
        if(result != null){
            for(String[] r : result){
                for (Group group : groups) {
                    if(String.valueOf(group.id).equals(r[0])){
                        group.unread = Long.parseLong(r[1]);
                        break;
                    }
                }
            }
            // Closing releases the underlying cursor.
            try {result.close();} catch (SQLException e) {e.printStackTrace();}
        }
        return groups;
    }
}
