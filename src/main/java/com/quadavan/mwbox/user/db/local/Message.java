/*
 * ORMLite entity for the message table: one chat or system message in a Group, and a SortMessage
 * ordered by its creation time. Groups of constants give the codes for state, display type,
 * message kind and content kind. Further constants name the columns, which the DAOs reuse in raw
 * SQL. The two factories build new, unsaved rows: createTo for an outgoing IM message, create for
 * a local message of any type.
 */
package com.quadavan.mwbox.user.db.local;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = Message.TABLE_NAME)
public class Message implements Serializable, SortMessage {

    /**
     * Values for the state column. createTo sets STATE_PROGRESS on new outgoing messages; create
     * uses STATE_OK.
     */
    public static final int STATE_OK = 0;
    //本地数据
    public static final int STATE_PROGRESS = 1;
    //更新数据
    public static final int STATE_UPDATE = 2;
    //发送失败
    public static final int STATE_FAIL = -1;

    /**
     * Values for the type column. createTo uses TYPE_TO; create takes the type from its caller.
     */
    public static final int TYPE_SYS = 0;
    public static final int TYPE_TIME = 1;
    public static final int TYPE_TO = 2;
    public static final int TYPE_FROM = 3;
    //外链跳转
    public static final int TYPE_FROM_WATCH_SOURCE = 900;//查看源气泡

    /**
     * Values for the mType column. Only createTo sets one, M_TYPE_IM.
     */
    public static final int M_TYPE_NORMAL = 11;
    public static final int M_TYPE_UP_UPDATE = 102;
    public static final int M_TYPE_IM = 5566;

    public static final int MAX_HEIGHT_DP = 150;
    public static final int MAX_WIDTH_DP = 150;
    public static final int MIN_WIDTH_DP = 100;

    public static final String TABLE_NAME = "message";
    public static final String ID = "id";
    public static final String IS_READ = "is_read";
    public static final String SEND_ID = "send_id";
    public static final String CREATE_TIME = "create_time";
    public static final String SEND_TIME = "send_time";
    public static final String TITLE = "title";
    public static final String TYPE = "type";
    public static final String STYLE_TYPE = "style_type";
    public static final String CONTENT = "content";
    public static final String CONTENT_TYPE = "content_type";
    public static final String CONTENT_EXTRA = "content_extra";
    public static final String IMAGE = "image";
    public static final String THUMBNAIL = "thumbnail";
    public static final String URI = "uri";
    public static final String STATE = "state";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String M_TYPE = "m_type";
    public static final String GROUP_ID = "group_id";

    /**
     * Values for contentType. SendVO.build sends content only for text and contentExtra for
     * anything else.
     */
    public static final String CONTENT_TYPE_TEXT = "text";
    public static final String CONTENT_TYPE_IMAGE = "image";
    public static final String CONTENT_TYPE_AUDIO = "audio";

    /**
     * Local generated key. The separate id column below is not generated, and it is what the DAOs'
     * raw SQL counts.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    public long _id;
    @DatabaseField(columnName = IS_READ)
    public int isRead;
    /**
     * These defaults keep the fields non-null on newly built objects.
     */
    @DatabaseField(columnName = CONTENT_TYPE)
    public String contentType = "";
    @DatabaseField(columnName = CONTENT_EXTRA)
    public String contentExtra = "";
    @DatabaseField(columnName = URI)
    public String uri = "";
    @DatabaseField(columnName = IMAGE)
    public String image;
    @DatabaseField(columnName = THUMBNAIL)
    public String thumbnail;
    @DatabaseField(columnName = WIDTH)
    public int width;
    @DatabaseField(columnName = HEIGHT)
    public int height;
    @DatabaseField(columnName = SEND_TIME)
    public long sendTime = 0;
    @DatabaseField(columnName = TYPE)
    public int type;
    @DatabaseField(columnName = SEND_ID)
    public String sendId;
    @DatabaseField(columnName = STYLE_TYPE)
    public int styleType;
    @DatabaseField(columnName = TITLE)
    public String title;
    @DatabaseField(columnName = CONTENT)
    public String content;
    @DatabaseField(columnName = STATE)
    public int state;
    @DatabaseField(columnName = CREATE_TIME)
    public long createTime;
    @DatabaseField(columnName = ID)
    public long id;
    @DatabaseField(columnName = M_TYPE)
    public int mType;
    /**
     * Foreign key to Group.id. Without auto-refresh, a loaded message's group has only its id set,
     * so fields such as groupId stay empty until the group is refreshed.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = false, columnName = GROUP_ID, canBeNull = true)
    public Group group;
    public static Message createTo(Group group, String content, String contentType) {
        Message message = new Message();
        // sendId comes from the clock in milliseconds, so two messages built in the same
        // millisecond get the same value.
        message.sendId = String.valueOf(System.currentTimeMillis());
        message.state = STATE_PROGRESS;
        message.createTime = System.currentTimeMillis();
        message.sendTime = 0;
        // Built as already read, so the message stays out of the unread totals, which match
        // is_read = 0.
        message.isRead = 1;
        message.mType = M_TYPE_IM;
        message.type = TYPE_TO;
        message.content = content;
        message.contentType = contentType;
        message.group = group;
        return message;
    }

    /**
     * Unlike createTo, this sets no sendId or mType, leaving them null and 0.
     */
    public static Message create(Group group, int type, String content, String contentType) {
        Message message = new Message();
        message.state = STATE_OK;
        message.createTime = System.currentTimeMillis();
        message.sendTime = 0;
        message.isRead = 1;
        message.type = type;
        message.content = content;
        message.contentType = contentType;
        message.group = group;
        return message;
    }

    @Override
    public long time() {
        return createTime;
    }

}
