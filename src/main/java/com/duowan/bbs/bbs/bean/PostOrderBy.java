/*
 * A post sort option that supplies a display name through TabTitle, plus value and filter strings.
 */
package com.duowan.bbs.bbs.bean;

public interface PostOrderBy extends TabTitle {

    String value();

    String getFilter();

    @Override
    String getName();

}
