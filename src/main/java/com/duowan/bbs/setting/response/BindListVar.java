/*
 * Response entity holding one BindInfo, which has profile strings, a numeric yyuid, an int
 * isrealname and a list of Bind records, each giving openid, type and bind time as strings. Both
 * nested classes implement Serializable.
 */
package com.duowan.bbs.setting.response;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class BindListVar extends BaseEntity {
    public BindInfo bindinfo;

    public static class BindInfo implements Serializable {

        public String username;
        public String nickname;
        public String avatar;
        public long yyuid;

        public List<Bind> bindList;

        public int isrealname;
    }

    public static class Bind implements Serializable {
        public String bindTime;
        public String openid;
        public String type;
    }
}
