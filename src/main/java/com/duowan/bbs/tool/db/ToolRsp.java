/*
 * Response model for a tool list: it extends WanHeBaseEntity and carries a list of ToolInfo
 * entries, each with an id, images, a link and a name.
 */
package com.duowan.bbs.tool.db;

import com.duowan.bbs.common.base.WanHeBaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class ToolRsp extends WanHeBaseEntity {
    public ArrayList<ToolInfo> data;

    /**
     * A non-static inner class, so each ToolInfo instance is tied to an enclosing ToolRsp.
     */
    public class ToolInfo implements Serializable{
        public int tool_id;
        public String pic;
        public String big_pic;
        public String link;
        public String tool_name;
    }

}
