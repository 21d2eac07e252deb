/*
 * Full map record: ids, owner uid and Account, remote URL and local path, type, size, status and
 * counters, version, texts, a pics list and the isOriginal flag.
 */
package com.quadavan.mwbox.map.response;

import com.quadavan.library.BaseEntity;
import com.quadavan.mwbox.user.db.remote.Account;

import java.util.ArrayList;

public class MapResponse extends BaseEntity {

    public long _bid;
    public long miniId;
    public String cover;
    public String name;
    public String url;
    public String localPath;
    public long uid;
    public Account user;
    public String gameMapId;
    public int type;
    public long createTime;
    public long size;
    public int status;
    public int downloadCount; //下载数量
    public int shareCount; //分享数量
    public int importCount; //导入数量
    public int favoriteCount; //收藏数
    public int isFavorite;
    public String version;
    public String author;
    public String introduction;
    public ArrayList<String> pics;
    public int isOriginal; // 1 原创，其余为转载
    public int commentCount;

    /**
     * Gives the first label only when isOriginal is exactly 1. Any other value, such as 0 or 2,
     * gives the second label.
     */
    public String getAuthorType() {
        if (isOriginal == 1) {
            return "原创";
        }

        return "转载";
    }

}
