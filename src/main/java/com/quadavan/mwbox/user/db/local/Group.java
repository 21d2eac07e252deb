/*
 * ORMLite entity for the message_group table, with one row per conversation group and user.
 * GroupDao and MessageDao also use the column-name constants to build raw SQL. Renaming a column
 * therefore means changing the constant only.
 */
package com.quadavan.mwbox.user.db.local;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = Group.TABLE_NAME)
public class Group implements Serializable {
    public static final String TABLE_NAME = "message_group";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String ICON = "icon";
    public static final String MESSAGE_ID = "message_id";
    public static final String GROUP_ID = "group_id";
    public static final String UNREAD = "unread";
    public static final String MA_UID = "ma_uid";
    public static final String UID = "uid";
    public static final String USER_ID = "user_id";
    public static final String UPDATE_TIME = "update_time";
    public static final String LAST_VIEW_ID = "last_view_id";

    /**
     * Database key generated on insert. Message.group stores this value, not groupId.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    public long id;
    @DatabaseField(columnName = NAME)
    public String name;
    @DatabaseField(columnName = ICON)
    public String icon;
    @DatabaseField(columnName = UID)
    public long uid;
    @DatabaseField(columnName = GROUP_ID)
    public String groupId;
    /**
     * Because of auto-refresh, reading a group also loads the referenced message; null is allowed.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = MESSAGE_ID, canBeNull = true)
    public Message message;
    /**
     * GroupDao.findAndFillUnread overwrites this in memory with a live count.
     */
    @DatabaseField(columnName = UNREAD)
    public long unread;
    @DatabaseField(columnName = MA_UID)
    public long maUid;
    @DatabaseField(columnName = USER_ID)
    public String userId;
    @DatabaseField(columnName = UPDATE_TIME)
    public long updateTime;
    @DatabaseField(columnName = LAST_VIEW_ID)
    public long last_view_id;
}
