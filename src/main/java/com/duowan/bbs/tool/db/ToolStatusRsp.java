/*
 * Response model for a tool's status, carrying isCollect and status values, plus constants naming
 * favored (1) and not favored (0).
 */
package com.duowan.bbs.tool.db;

import com.duowan.bbs.common.base.WanHeBaseEntity;

import java.io.Serializable;

public class ToolStatusRsp extends WanHeBaseEntity{
    public static final int FAVOR = 1;
    public static final int NO_FAVOR = 0;

    public ToolStatusInfo data;

    public class ToolStatusInfo implements Serializable {
        public int isCollect;
        public int status;
    }

}
