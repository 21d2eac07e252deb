/*
 * A fixed PostOrderBy option where value() gives "dateline" but getFilter() gives "author", so the
 * two keys differ.
 */
package com.duowan.bbs.bbs.bean;

public class DateLine implements PostOrderBy {
    @Override
    public String getName() {
        return "发帖时间";
    }

    @Override
    public String getFilter() {
        return "author";
    }

    @Override
    public String value() {
        return "dateline";
    }
}
