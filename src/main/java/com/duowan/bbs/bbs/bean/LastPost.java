/*
 * A fixed PostOrderBy option where value() and getFilter() both give "lastpost".
 */
package com.duowan.bbs.bbs.bean;

public class LastPost implements PostOrderBy {
    @Override
    public String getName() {
        return "回复时间";
    }

    @Override
    public String getFilter() {
        return "lastpost";
    }

    @Override
    public String value() {
        return "lastpost";
    }
}
