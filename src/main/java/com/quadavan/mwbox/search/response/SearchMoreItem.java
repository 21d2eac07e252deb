/*
 * Row model read by SearchMoreProvider: type picks one of the four section constants, isTitle
 * chooses the header or more-row shape, and count is compared with 3 there.
 */
package com.quadavan.mwbox.search.response;

import java.io.Serializable;

public class SearchMoreItem implements Serializable {
    public static final int USER_TYPE = 1;
    public static final int MAP_TYPE = 2;
    public static final int NEWS_TYPE = 3;
    public static final int VIDEO_TYPE = 4;
    public int type;
    public boolean isTitle;
    public int count;

    public SearchMoreItem(int type,boolean isTitle,int count){
        this.type = type;
        this.isTitle = isTitle;
        this.count = count;
    }
}
