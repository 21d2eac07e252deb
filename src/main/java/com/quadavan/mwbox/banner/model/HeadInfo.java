/*
 * A typed name/value record with a tag id and a position.
 */
package com.quadavan.mwbox.banner.model;

import com.quadavan.library.BaseEntity;

/**主页顶部和底部的信息 */
public class HeadInfo extends BaseEntity {
    public int type;
    public String name;
    public String value;
    public long tagId;
    public int postion;
}
